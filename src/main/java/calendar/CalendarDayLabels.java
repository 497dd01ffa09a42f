/*
 * Makes short week-day names in the default locale by moving the given calendar to the requested
 * day.
 */
package calendar;

import java.util.Calendar;
import java.util.Locale;

public class CalendarDayLabels implements DayLabels {

    private final Calendar calendar;

    public CalendarDayLabels(Calendar calendar) {
        this.calendar = calendar;
    }

    @Override
    public CharSequence getLabel(int weekDay) {
        // This changes the shared calendar's state on every call, so the calendar passed in is
        // mutated by label lookups.
        calendar.set(Calendar.DAY_OF_WEEK, weekDay);
        return calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault());
    }
}
