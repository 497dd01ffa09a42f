/*
 * A date-picking page that shows a month calendar plus text for the chosen date, year and time,
 * all taken from a Calendar handed in through setCalendar. The Calendar may arrive before or after
 * the view is inflated, so isReady blocks every update until both exist, and whichever of
 * setCalendar or onCreateView runs second pushes the full state into the widgets. Tapping a day
 * writes its year, month and day into that same Calendar, refreshes only the date texts and calls
 * onDateChanged. Tapping the time text calls onTimeClicked.
 */
package com.evernote.ui.datetimepicker.materialcalendarview;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.scan.ContextUtilsKt;
import com.evernote.android.multishotcamera.R;
import com.evernote.ui.EvernoteFragment;
import logging2.TagLogger;

import java.util.Calendar;

public class DatePageFragment extends EvernoteFragment
{
    protected static final TagLogger log = TagLogger.forTag(DatePageFragment.class.getSimpleName());

    public interface DateSelectionListener
    {
        void onDateChanged();

        void onTimeClicked();
    }

    /**
     * Becomes true in onCreateView only after every widget field is bound, and nothing here sets
     * it back to false.
     */
    private boolean viewCreated;

    View rootView;
    MaterialCalendarView calendarView;
    TextView dateText;
    TextView yearText;
    TextView timeText;

    /**
     * The caller's own Calendar object, stored by reference in setCalendar, so the date changes
     * made in onDateSelected are visible to whoever passed it in.
     */
    Calendar calendar = null;
    protected DateSelectionListener listener;

    public DatePageFragment()
    {

    }

    @Override
    public int getDialogId()
    {
        return 5025;
    }

    @Override
    protected String getFragmentName()
    {
        return "DatePageFragment";
    }

    private boolean isReady()
    {
        return (calendar != null) && viewCreated;
    }

    /**
     * Touches only the text views and not the calendar widget, which lets onDateSelected refresh
     * the labels without selecting the day again.
     */
    private void updateTexts(boolean updateDate, boolean updateTime)
    {
        if (isReady())
        {
            if (updateDate)
            {
                yearText.setText(Integer.toString(calendar.get(Calendar.YEAR)));
                // The year is left out here because yearText already shows it, so this line holds
                // only the abbreviated weekday, month and day.
                dateText.setText(DateUtils.formatDateTime(mActivity,
                        calendar.getTimeInMillis(),
                        DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_SHOW_WEEKDAY));
            }

            if (updateTime)
                timeText.setText(DateUtils.formatDateTime(mActivity,
                        calendar.getTimeInMillis(),
                        DateUtils.FORMAT_SHOW_TIME));
        }
    }


    public void updateViews(boolean updateDate, boolean updateTime)
    {
        if (isReady())
        {
            if (updateDate)
            {
                // Marks the day as selected, then scrolls the widget to that day's month so the
                // selection is on screen.
                calendarView.setDateSelected(calendar, true);
                calendarView.setCurrentDate(calendar);
            }
            updateTexts(updateDate, updateTime);
        }
    }

    /**
     * Safe to call before the view exists, because updateViews does nothing until onCreateView has
     * run, and onCreateView then repeats the full update.
     */
    public void setCalendar(Calendar calendar, DateSelectionListener listener)
    {
        this.calendar = calendar;
        this.listener = listener;
        updateViews(true, true);
    }

    protected void onDateSelected(final CalendarDay date)
    {
        if (isReady())
        {
            // Only the year, month and day fields are set, so the hour and minute already in the
            // Calendar stay as they were.
            calendar.set(date.getYear(), date.getMonth(), date.getDay());
            updateTexts(true, false);
            if (listener != null)
                listener.onDateChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        setRetainInstance(false);
        rootView = inflater.inflate(R.layout.fragment_reminder_datepicker, container, false);
        calendarView = rootView.findViewById(R.id.calendar);
        dateText = rootView.findViewById(R.id.date_text);
        yearText = rootView.findViewById(R.id.year_text);
        timeText = rootView.findViewById(R.id.time_text);

        calendarView.setSelectionColor(mActivity.getResources().getColor(R.color.blue_01a82));
        calendarView.setArrowColor(ContextUtilsKt.getThemeColor(mActivity, R.attr.typePrimary));
        calendarView.setOnDateChangedListener(new calendarevents.OnDateChangedListener()
        {
            @Override
            public void onDateChanged(@NonNull MaterialCalendarView widget, @NonNull final CalendarDay date, boolean selected)
            {
                onDateSelected(date);
            }
        });

        // Must be set before the updateViews call below, or isReady would fail and the widgets
        // would stay empty even when the Calendar is already present.
        viewCreated = true;

        timeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener stays null until setCalendar runs, so a tap before then is ignored.
                if (listener != null)
                    listener.onTimeClicked();
            }
        });

        updateViews(true, true);

        return rootView;
    }

}
