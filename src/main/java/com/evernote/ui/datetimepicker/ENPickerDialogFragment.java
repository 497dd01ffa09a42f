/*
 * Builds the picker dialog's view: a non-swipeable pager with a date page and a time page under a
 * tab strip, plus positive, negative and neutral buttons. The buttons report to a PickerCallback
 * set by the host. The chosen date lives in lastDate, a Calendar that is handed to both pages as
 * DateTimePagerListener sees them instantiated and then passed to onPositive. newInstance puts the
 * initial date and flags into the arguments, and onCreateView reads them back. onSaveInstanceState
 * writes lastDate into the same arguments, so a recreated view starts from the latest value.
 */
package com.evernote.ui.datetimepicker;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;

import com.astuetz.PagerSlidingTabStrip;
import com.evernote.android.multishotcamera.R;
import com.evernote.ui.CustomViewPager;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.datetimepicker.materialcalendarview.DatePageFragment;
import com.evernote.ui.datetimepicker.materialcalendarview.DateTimePagerAdapter;
import com.evernote.ui.datetimepicker.materialcalendarview.TimePageFragment;

import java.util.Calendar;
import java.util.Date;

import logging2.TagLogger;

public class ENPickerDialogFragment extends EvernoteFragment
{
    protected static final TagLogger LOG = TagLogger.forTag(ENPickerDialogFragment.class.getSimpleName());

    public interface PickerCallback
    {
        void onPositive(Calendar calendar);

        void onNegative();

        void onNeutral();
    }

    PagerSlidingTabStrip tabStrip;

    /**
     * May be null; each button checks it and does nothing without one.
     */
    protected PickerCallback callback;

    /**
     * Passed to both pages through setCalendar and handed to onPositive; restored from
     * EXTRA_LAST_DATE in onCreateView.
     */
    Calendar lastDate; // to survive screen rotations...

    private boolean brandNewReminder;

    /**
     * True when no original date was given.
     */
    boolean isNewReminder;

    private boolean showNeutralButton;

    /**
     * Filled by DateTimePagerListener as the adapter instantiates each page; null until then.
     */
    DatePageFragment datePage;

    TimePageFragment timePage;

    View rootView;

    /**
     * A null date starts the picker one day ahead of now and marks the reminder as brand new. A
     * given date is stored as both the original and the last date.
     */
    public static ENPickerDialogFragment
    newInstance(Date originalDate, boolean showNeutralButton)
    {
        Calendar originalCal = Calendar.getInstance();
        if (originalDate != null)
        {
            originalCal.setTime(originalDate);
        }
        else
        {
            originalCal.add(Calendar.DAY_OF_MONTH, 1);
        }

        Bundle args = new Bundle();
        if (originalDate != null)
        {
            args.putSerializable("EXTRA_ORIGINAL_DATE", originalCal);
        }
        else
        {
            args.putSerializable("EXTRA_IS_BRAND_NEW_REMINDER", true);
        }
        args.putSerializable("EXTRA_LAST_DATE", originalCal);
        // Always set, since onCreateView reads it back and unboxes it without a default.
        args.putSerializable("EXTRA_SHOW_NEUTRAL_BUTTON", showNeutralButton);

        ENPickerDialogFragment fragment = new ENPickerDialogFragment();
        fragment.setArguments(args);

        return fragment;
    }

    public void setCallback(PickerCallback callback)
    {
        this.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.date_picker_dialog_layout, null);

        tabStrip = rootView.findViewById(R.id.pager_tab_strip);

        boolean showCancelButton = false;

        Bundle args = getArguments();

        if (args != null)
        {
            // The original date exists only when newInstance received one, so this also marks an
            // edit of an existing reminder.
            showCancelButton = args.getSerializable("EXTRA_ORIGINAL_DATE") != null;

            Calendar calendar;
            if (args.getSerializable("EXTRA_LAST_DATE") != null)
            {
                calendar = (Calendar) args.getSerializable("EXTRA_LAST_DATE");
                lastDate = calendar;
            }

            brandNewReminder = args.getBoolean("EXTRA_IS_BRAND_NEW_REMINDER");

            isNewReminder = !showCancelButton;

            showNeutralButton = (Boolean) args.getSerializable("EXTRA_SHOW_NEUTRAL_BUTTON");
        }


        final CustomViewPager pager = rootView.findViewById(R.id.pager);

        final DateTimePagerAdapter adapter = new DateTimePagerAdapter(getFragmentManager());


        // The listener is set before setAdapter so that it is in place when pages are
        // instantiated.
        adapter.setListener(new DateTimePagerListener(this, adapter, pager));

        pager.setAdapter(adapter);
        // Pages are switched only by the page listeners, not by swiping.
        pager.setEnabledSwipe(false);


        // PagerSlidingTabStrip requires the pager to have its adapter already, so this call
        // follows setAdapter.
        tabStrip.setViewPager(pager);

        final Button positiveButton = rootView.findViewById(R.id.positive_button);
        positiveButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (callback != null)
                {
                    // Passes lastDate, the Calendar the pages were given; the activity's handler
                    // then zeroes its seconds and milliseconds.
                    callback.onPositive(lastDate);
                }
            }
        });

        final View parent1 = (View)positiveButton.getParent();
        // Posted so the hit rect is read after the button has been laid out; the touch area grows
        // by 20 pixels up, down and to the right.
        parent1.post(new Runnable() {
            public void run() {
                Rect bounds = new Rect();
                positiveButton.getHitRect(bounds);
                bounds.top -= 20;    // increase top hit area
                bounds.bottom += 20; // increase bottom hit area
                bounds.right += 20; // increase right hit area
                parent1.setTouchDelegate( new TouchDelegate(bounds, positiveButton));
            }
        });

        final Button negativeButton = rootView.findViewById(R.id.negative_button);

        // Shows the remove label only when editing an existing date without a neutral button, the
        // same case in which the activity's onNegative clears the date.
        negativeButton.setText(showCancelButton && !showNeutralButton ? R.string.attachment_option_remove : R.string.dialog_cancel_label);

        negativeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (callback != null)
                {
                    callback.onNegative();
                }
            }
        });

        final View parent = (View)negativeButton.getParent();
        // Same posted enlargement as for the positive button, but widened to the left instead of
        // the right.
        parent.post(new Runnable() {
            public void run() {
                Rect bounds = new Rect();
                negativeButton.getHitRect(bounds);
                bounds.top -= 20;    // increase top hit area
                bounds.bottom += 20; // increase bottom hit area
                bounds.left -= 20; // increase left hit area
                parent.setTouchDelegate( new TouchDelegate(bounds, negativeButton));
            }
        });

        Button neutralButton = rootView.findViewById(R.id.neutral_button);
        // GONE takes the button out of the layout entirely, not only out of view.
        neutralButton.setVisibility(showNeutralButton ? View.VISIBLE : View.GONE);

        neutralButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (callback != null)
                {
                    callback.onNeutral();
                }
            }
        });

        return rootView;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState)
    {
        Bundle args = getArguments();

        final Calendar dateToSet = this.lastDate;

        if (args != null)
        {
            // Written into the arguments rather than outState. The arguments stay with the
            // fragment, so the next onCreateView reads the latest date.
            args.putSerializable("EXTRA_LAST_DATE", dateToSet);
            args.putSerializable("EXTRA_IS_BRAND_NEW_REMINDER", brandNewReminder);
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public int getDialogId()
    {
        return 2250;
    }

    @Override
    protected String getFragmentName()
    {
        return "ENPickerDialogFragment";
    }

    @Override
    public String getGAName()
    {
        return "ENPickerDialogFragment";
    }
}
