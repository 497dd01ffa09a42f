/*
 * Formats a title as the full month name and four-digit year, in the locale that was default when
 * the formatter was built.
 */
package calendar;

import com.evernote.ui.datetimepicker.materialcalendarview.CalendarDay;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class MonthYearFormatter implements TitleFormatter {

    private final DateFormat monthFormat = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());

    public MonthYearFormatter() {}

    @Override
    public CharSequence formatTitle(CalendarDay day) {
        return monthFormat.format(day.getDate());
    }
}
