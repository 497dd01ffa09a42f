/*
 * Hosts the date/time picker fragment and turns its button presses into an activity result. The
 * starting date and the neutral-button flag come from the launching intent, or from saved state
 * after recreation. Both are read before super.onCreate, and createFragment uses them. Results are
 * returned in EXTRA_RESULT_DATE and EXTRA_RESULT_ORIGINAL_DATE, where 0 in both means the date was
 * cleared.
 */
package com.evernote.ui.datetimepicker;

import android.content.Intent;
import android.os.Bundle;
import com.evernote.R;

import com.evernote.client.tracker.Tracker;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;

import java.util.Calendar;
import java.util.Date;

import logging2.TagLogger;

public class DateTimePickerActivity extends EvernoteFragmentActivity
{
    protected static final TagLogger LOG = TagLogger.forTag(DateTimePickerActivity.class.getSimpleName());

    /**
     * Epoch milliseconds of the date being edited. 0 means none, and createFragment then passes
     * null so the dialog starts one day from now.
     */
    protected long originalDate;

    private boolean showNeutralButton;

    @Override
    public EvernoteFragment createFragment()
    {
        return ENPickerDialogFragment.newInstance(
                originalDate > 0 ? new Date(originalDate) : null, showNeutralButton);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        originalDate = 0;
        Intent data = getIntent();

        final Intent resultIntent = new Intent();

        if (data != null)
        {
            originalDate = data.getLongExtra("EXTRA_DATE", 0);
            showNeutralButton = data.getBooleanExtra("EXTRA_SHOW_NEUTRAL_BUTTON", false);
        }

        // Saved state wins over the intent; a missing saved date falls back to the intent value.
        if (savedInstanceState != null)
        {
            originalDate = savedInstanceState.getLong("SI_ORIGINAL_DATE", originalDate);
            showNeutralButton = savedInstanceState.getBoolean("SI_SHOW_NEUTRAL_BUTTON", false);
        }

        super.onCreate(savedInstanceState);

        // The callback is attached on every onCreate, including after recreation, since the
        // fragment does not save it.
        if (mMainFragment != null && mMainFragment instanceof ENPickerDialogFragment)
        {
            ((ENPickerDialogFragment) mMainFragment).setCallback(new ENPickerDialogFragment.PickerCallback()
            {
                @Override
                public void onNegative()
                {
                    // In this case the fragment labels the negative button with the remove string,
                    // so pressing it clears the date with RESULT_OK; in every other case it
                    // cancels.
                    if (originalDate > 0 && !showNeutralButton)
                    {
                        LOG.debug("removing reminder date...");
                        resultIntent.putExtra("EXTRA_RESULT_DATE", 0l);
                        resultIntent.putExtra("EXTRA_RESULT_ORIGINAL_DATE", 0l);
                        setResult(RESULT_OK, resultIntent);
                    }
                    else
                    {
                        LOG.debug("cancel pressed...");
                        setResult(RESULT_CANCELED);
                    }

                    finish();
                }

                @Override
                public void onNeutral()
                {
                    LOG.debug("clear reminder date...");
                    resultIntent.putExtra("EXTRA_RESULT_DATE", 0l);
                    resultIntent.putExtra("EXTRA_RESULT_ORIGINAL_DATE", 0l);
                    setResult(RESULT_OK, resultIntent);
                    finish();
                }

                @Override
                public void onPositive(Calendar calendar)
                {

                    // clear seconds and milliseconds
                    calendar.set(Calendar.MILLISECOND, 0);
                    calendar.set(Calendar.SECOND, 0);

                    LOG.debug("got set time of: " + calendar.toString());
                    // Example: a picked 9:30:45.123 is returned as 9:30:00.000, with the original
                    // date alongside, or 0 if there was none.
                    resultIntent.putExtra("EXTRA_RESULT_DATE", calendar.getTimeInMillis());
                    resultIntent.putExtra("EXTRA_RESULT_ORIGINAL_DATE", originalDate);
                    setResult(RESULT_OK, resultIntent);
                    finish();
                }
            });
        }

    }

    @Override
    protected void onResume()
    {
        super.onResume();
        Tracker.trackPageView("/datePicker");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Restored in onCreate, where it takes priority over the intent extras.
        outState.putLong("SI_ORIGINAL_DATE", originalDate);
        outState.putBoolean("SI_SHOW_NEUTRAL_BUTTON", showNeutralButton);
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.date_time_picker_activity;
    }

    @Override
    public String getGAName()
    {
        return "DateTimePickerActivity";
    }

    @Override
    public boolean isPinLockable()
    {
        return false;
    }

}
