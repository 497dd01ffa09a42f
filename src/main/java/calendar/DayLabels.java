package calendar;

import calendarutil.CalendarUtils;

public interface DayLabels {

    /**
     * Shared default backed by one Calendar, which every getLabel call mutates.
     */
    DayLabels defaultLabels = new CalendarDayLabels(CalendarUtils.getCalendar());
    /***
     * Returns the week day label for the weekday number. Range 1 = Sunday to 7 = Saturday
     * @param weekDay the day of the week. Always within the range of 1 and 7
     *
     * @return CharSequence to use in place of a number
     */
    CharSequence getLabel(int weekDay);

}
