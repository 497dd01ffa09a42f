package com.evernote.ui.datetimepicker.materialcalendarview;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.Nullable;

import com.evernote.android.multishotcamera.R;
import com.evernote.ui.EvernoteFragment;
import logging2.TagLogger;

import java.util.Calendar;

/**
 * Time page of the date/time picker: a time picker plus the date label, driven by the Calendar
 * shared with the date page.
 */
public class TimePageFragment extends EvernoteFragment
{
    protected static final TagLogger log = TagLogger.forTag(TimePageFragment.class.getSimpleName());

    public interface TimeSelectionListener
    {
        /** The date label was tapped: go back to the date page. */
        void onPreviousPage();

        /** The time changed: the date page refreshes its time label. */
        void onDateRequested();
    }

    private boolean viewCreated;

    View rootView;
    TimePicker timePicker;
    TextView dateText;

    Calendar calendar = null;
    protected TimeSelectionListener listener;

    public TimePageFragment()
    {

    }

    @Override
    public int getDialogId()
    {
        return 5100;
    }

    @Override
    protected String getFragmentName()
    {
        return "TimePageFragment";
    }

    /**
     * setCalendar and onCreateView may arrive in either order; both call updateViews, so whichever
     * comes last fills the views.
     */
    private boolean isReady()
    {
        return (calendar != null) && viewCreated;
    }

    public void updateViews(boolean updateDate, boolean updateTime)
    {
        if (isReady())
        {
            if (updateDate)
            {
                dateText.setText(DateUtils.formatDateTime(mActivity,
                        calendar.getTimeInMillis(),
                        DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_SHOW_WEEKDAY));
            }
            if (updateTime)
            {
                int minute = calendar.get(Calendar.MINUTE);
                timePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
                timePicker.setMinute(minute);
            }
        }
    }

    /**
     * The Calendar is stored as given, not copied, so time picks change the caller's object in
     * place.
     */
    public void setCalendar(Calendar calendar, TimeSelectionListener listener)
    {
        this.calendar = calendar;
        this.listener = listener;
        updateViews(true, true);
    }

    protected void onTimeSelected(int hourOfDay, int minute)
    {
        if (isReady())
        {
            // Only the time of day is set, so the picked date is kept.
            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            calendar.set(Calendar.MINUTE, minute);
            if (listener != null)
                listener.onDateRequested();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        setRetainInstance(false);
        rootView = inflater.inflate(R.layout.fragment_reminder_timepicker, container, false);
        timePicker = rootView.findViewById(R.id.time_picker);
        dateText = rootView.findViewById(R.id.date_text);

        // Set only after every view field is assigned, so isReady never lets updates reach null
        // views.
        viewCreated = true;

        updateViews(true, true);

        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener()
        {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute)
            {
                onTimeSelected(hourOfDay, minute);
            }
        });

        dateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onPreviousPage();
            }
        });

        return rootView;
    }

}
