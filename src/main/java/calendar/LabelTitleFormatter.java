/*
 * Builds a month title from caller-supplied month labels followed by a space and the year.
 */
package calendar;

import android.text.SpannableStringBuilder;

import com.evernote.ui.datetimepicker.materialcalendarview.CalendarDay;

public class LabelTitleFormatter implements TitleFormatter {

    private final CharSequence[] labels;

    public LabelTitleFormatter(CharSequence[] labels) {
        if (labels == null) throw new IllegalArgumentException("Label array cannot be null");
        // Only the minimum length is checked, so arrays longer than twelve are accepted and the
        // extra entries go unused unless getMonth returns a larger index.
        if (labels.length < 12) throw new IllegalArgumentException("Label array is too short");
        this.labels = labels;
    }

    @Override
    public CharSequence formatTitle(CalendarDay day) {
        // The month value from CalendarDay is used directly as the array index, and the year is
        // appended as plain decimal digits.
        return new SpannableStringBuilder()
                .append(labels[day.getMonth()])
                .append(" ")
                .append(String.valueOf(day.getYear()));
    }
}
