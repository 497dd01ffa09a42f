/*
 * A centered text label for one weekday. It keeps the day index so the label can be redrawn
 * whenever the DayLabels formatter changes.
 */
package com.evernote.ui.datetimepicker.materialcalendarview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.evernote.util.SystemUtils;

import java.util.Calendar;

import calendar.DayLabels;
import calendarutil.CalendarUtils;

@SuppressLint("ViewConstructor")
class WeekdayView extends TextView {

    private DayLabels formatter = DayLabels.defaultLabels;

    private int dayIndex;

    public WeekdayView(Context context, int dayIndex) {
        super(context);
        setGravity(Gravity.CENTER);

        // setTextAlignment exists only from API 17; older versions rely on the gravity set above.
        if (SystemUtils.isApiLevel17Plus()) {
            setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }

        setDayIndex(dayIndex);
    }

    public void setDayIndex(int dayOfWeek) {
        this.dayIndex = dayOfWeek;
        setText(formatter.getLabel(dayOfWeek));
    }

    /**
     * Derives the weekday from the given date through CalendarUtils and shows its label.
     */
    public void setDate(Calendar date) {
        setDayIndex(CalendarUtils.getDayOfWeek(date));
    }

    public void setFormatter(DayLabels formatter) {
        // A null formatter resets to the default labels instead of being stored.
        this.formatter = (formatter == null) ? DayLabels.defaultLabels : formatter;

        // Refresh the label with the new formatter
        setDayIndex(dayIndex);
    }
}
