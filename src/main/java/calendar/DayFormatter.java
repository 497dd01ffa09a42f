package calendar;

import androidx.annotation.NonNull;

import com.evernote.ui.datetimepicker.materialcalendarview.CalendarDay;

public interface DayFormatter {

    /**
     * One shared instance for every user of the default.
     */
    DayFormatter defaultFormatter = new DayOfMonthFormatter();
    /**
     * @param day a day object
     * @return non-null the label for the provided day
     */
    @NonNull
    String formatDay(@NonNull CalendarDay day);
}
