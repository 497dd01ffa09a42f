package calendarevents;

import androidx.annotation.NonNull;

import com.evernote.ui.datetimepicker.materialcalendarview.CalendarDay;
import com.evernote.ui.datetimepicker.materialcalendarview.MaterialCalendarView;

/**
 * Told when the user taps a day of a {@link MaterialCalendarView}.
 */
public interface OnDateChangedListener {

    /**
     * @param widget   the calendar the day was tapped in
     * @param date     the day tapped
     * @param selected true if the day is now selected, false if it was deselected
     */
    void onDateChanged(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected);
}
