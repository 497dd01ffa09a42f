package calendar;

import com.evernote.ui.datetimepicker.materialcalendarview.CalendarDay;

/**
 * Produces the title text shown for a given CalendarDay.
 */
public interface TitleFormatter {

    /**
     * Return the label for this date
     *
     * @param day a CalendarDay
     * @return CharSequence to use for title
     */
    CharSequence formatTitle(CalendarDay day);
}
