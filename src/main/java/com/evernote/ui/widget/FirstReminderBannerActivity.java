/*
 * Shows a banner offering to add a first reminder, with choices for tomorrow, next week, later, or
 * dismissing the banner. Each choice records a tracker event and updates the
 * showFirstReminderExperimentAtXNotes preference. It then finishes the activity with an intent
 * carrying the reminder time under EXTRA_NEW_REMINDER_DATE. createBanner builds the banner and
 * routes both custom buttons, the lower secondary action and the banner's own clicks into one
 * listener that dispatches by view id. finishWithReminderDate maps the time to the result code.
 */
package com.evernote.ui.widget;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evernote.PrefKeys;
import com.evernote.client.tracker.Tracker;
import com.evernote.ui.EvernoteFragmentActivity;
import com.obnevio.scannable.R;

import java.util.concurrent.TimeUnit;

public class FirstReminderBannerActivity extends BannerHostActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // savedInstanceState is null only on a fresh creation, so the shown event is not tracked
        // again when the activity is recreated.
        if( null == savedInstanceState ) {
            // Log if this is the first creation.
            Tracker.trackEvent("split_test_action", "DRDNOTE_26360_FLEReminder", "B_Reminder_prompt_shown");
        }
    }

    @Override
    EvernoteBanner createBanner(ViewGroup bannerContainer) {
        // attachToRoot is false, so inflate returns the banner itself; the container only supplies
        // layout parameters.
        final EvernoteBanner banner =
                (EvernoteBanner) LayoutInflater.from(this)
                                               .inflate(R.layout.first_reminder_banner,
                                                        bannerContainer,
                                                        false);
        // Ids not matched by a case are ignored.
        final EvernoteBanner.BannerClickListener bannerClickListener = new EvernoteBanner.BannerClickListener() {
            @Override
            public void onClick(View view) {
                final int viewId = view.getId();
                switch (viewId) {
                    case R.id.first_reminder_banner_tomorrow_button:
                        EvernoteFragmentActivity.LOGGER.debug("provideBanner - Tomorrow clicked");
                        Tracker.trackEvent("split_test_action", "DRDNOTE_26360_FLEReminder", "B_Reminder_add_reminder_tomorrow");
                        // Now plus one day, 86,400,000 ms; finish() does not stop this method, so
                        // the preference is still cleared afterwards.
                        finishWithReminderDate(System.currentTimeMillis() +
                                TimeUnit.DAYS.toMillis(1));
                        PrefKeys.showFirstReminderExperimentAtXNotes.clear();
                        break;

                    case R.id.first_reminder_banner_week_button:
                        EvernoteFragmentActivity.LOGGER.debug("provideBanner - Next Week clicked");
                        Tracker.trackEvent("split_test_action", "DRDNOTE_26360_FLEReminder", "B_Reminder_add_reminder_nextweek");
                        // Now plus seven days, 604,800,000 ms.
                        finishWithReminderDate(System.currentTimeMillis() +
                                TimeUnit.DAYS.toMillis(7));
                        PrefKeys.showFirstReminderExperimentAtXNotes.clear();
                        break;

                    case R.id.lower_secondary_text:
                        EvernoteFragmentActivity.LOGGER.debug("provideBanner - Maybe Later clicked");
                        Tracker.trackEvent("split_test_action", "DRDNOTE_26360_FLEReminder", "B_Reminder_later");
                        // Later stores 4 instead of clearing, then finishes with 0, which reports
                        // RESULT_CANCELED.
                        PrefKeys.showFirstReminderExperimentAtXNotes.setValue(4);
                        finishWithReminderDate(0);
                        break;

                    case R.id.close_button:
                        EvernoteFragmentActivity.LOGGER.debug("provideBanner - Dismissed clicked");
                        Tracker.trackEvent("split_test_action", "DRDNOTE_26360_FLEReminder", "B_Reminder_prompt_dismissed");
                        // Dismissing clears the preference and also reports RESULT_CANCELED.
                        PrefKeys.showFirstReminderExperimentAtXNotes.clear();
                        finishWithReminderDate(0);
                        break;
                }
            }
        };

        // The two date buttons live inside the banner's custom layout container and are wired to
        // forward to the shared listener.
        ViewGroup textActionLayout = banner.getCustomLayoutContainer();
        TextView tomorrowButton = textActionLayout.findViewById(R.id.first_reminder_banner_tomorrow_button);
        TextView nextWeekButton = textActionLayout.findViewById(R.id.first_reminder_banner_week_button);

        tomorrowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bannerClickListener.onClick(view);
            }
        });

        nextWeekButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bannerClickListener.onClick(view);
            }
        });

        banner.setBannerClickListener(bannerClickListener);
        // Routes the later action through the same listener, so it reaches the switch above.
        banner.setLowerBannerSecondaryAction(getString(R.string.dismiss_options_maybe_later),
                                             bannerClickListener,
                                             R.style.FirstReminderBannerButtonStyle,
                                             false);
        banner.setLowerBannerTextButtonsLayoutGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

        return banner;
    }

    /**
     * Any time of zero or less gives RESULT_CANCELED; the extra is put on the intent either way.
     */
    private void finishWithReminderDate(long reminderTime) {
        Intent intent = new Intent();
        intent.putExtra("EXTRA_NEW_REMINDER_DATE", reminderTime);
        setResult((0 < reminderTime) ? RESULT_OK : RESULT_CANCELED, intent);
        finish();
    }

}
