/*
 * Formats a day as its plain day-of-month number, using the default locale captured at
 * construction.
 */
package calendar;

import androidx.annotation.NonNull;

import com.evernote.ui.datetimepicker.materialcalendarview.CalendarDay;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class DayOfMonthFormatter implements DayFormatter {

    /**
     * Pattern "d" gives no leading zero, so the fifth of a month prints as "5", not "05".
     */
    private final DateFormat dayFormat = new SimpleDateFormat("d", Locale.getDefault());

    @NonNull
    @Override
    public String formatDay(@NonNull CalendarDay day) {
        return dayFormat.format(day.getDate());
    }
}
