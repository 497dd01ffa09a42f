/*
 * Preference screen for the current account that handles the delete-account entry and, on first
 * creation, refreshes stored user preferences on a background thread. onCreate loads the XML
 * preferences and may finish early. Otherwise it starts the refresh unless that is skipped, and
 * only then wires the delete click listener. onResume closes the host once the account info is
 * gone.
 */
package com.evernote.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;

import com.evernote.client.EvernoteService;
import com.evernote.client.SyncService;
import com.evernote.client.tracker.Tracker;
import com.evernote.ui.helper.AppHelper;
import com.evernote.ui.landing.LandingAuthHelper;
import logging2.TagLogger;

/**
 * Preference screen with the account info and the delete account action.
 */
public class AccountInfoPreferenceFragment extends EvernotePreferenceFragment {

    protected static final TagLogger LOG = TagLogger.forTag(AccountInfoPreferenceFragment.class.getSimpleName());

    private PreferenceCategory expungeCategory;

    protected Context context;

    private void setupExpungePreference() {
        Preference expunge = findPreference("expungeUser");

        // The click is always consumed. Order matters: the network check runs first, then the
        // not-allowed check before the restricted check, so an account that is both gets the
        // not-allowed message.
        expunge.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Tracker.trackEvent("delete_account", "delete_account_entr_click", " ");
                if (checkOfflineBlocked()) {
                    return true;
                }

                if (!getAccount().getAccountInfo().isExpungeAllowed()) {
                    // The message is stored on the activity before the dialog is requested. Dialog
                    // 14 is shared by both refusal messages, while 15 is used only for the
                    // verification prompt.
                    activity.dialogMessage = activity.getString(R.string.expunge_not_allowed_message);
                    activity.showDialog(14);
                } else if (getAccount().getAccountInfo().isExpungeRestricted()) {
                    activity.dialogMessage = activity.getString(R.string.expunge_restricted_message);
                    activity.showDialog(14);
                } else {
                    activity.dialogMessage = activity.getString(R.string.delete_account_verify_message);
                    activity.showDialog(15);
                }
                return true;
            }
        });
    }

    // Shows an error dialog and returns true when the action is blocked
    private boolean checkOfflineBlocked() {
        // Uses the same set-message-then-show pattern with dialog 13. When this returns true, the
        // click handler stops before reading any account info.
        if(AppHelper.isNetworkUnreachable(activity)) {
            activity.dialogMessage = activity.getString(R.string.error_network_unavailable);
            activity.showDialog(13);
            return true;
        }
        return false;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        addPreferencesFromResource(R.xml.account_info_preferences);

        expungeCategory = (PreferenceCategory) this.findPreference("expungeUserCategory");

        Intent dataIntent = activity.getIntent();

        context = activity.getApplicationContext();

        if (!getAccount().isInvalidated()) {
            LandingAuthHelper.showActiveAccountNotFoundToast("AccountInfoPreferenceFragment");
            activity.finish();
            activity.overridePendingTransition(0, 0);
            return;
        }

        // Runs only on first creation (null bundle) and when the intent does not set
        // SKIP_USER_REFRESH to true, so recreation does not repeat the refresh. The session is
        // fetched off the main thread, and any failure is only logged.
        if(bundle == null) {
            if (!dataIntent.getBooleanExtra("SKIP_USER_REFRESH", false)) {
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            SyncService.writePreferencesFromUser(EvernoteService.getSession2(context, getAccount().getAccountInfo()));
                        } catch (Exception e) {
                            LOG.error("failed to write preferences from user: ", e);
                        }
                    }
                }.start();
            }
        }

        // When the early return above is taken, no click listener is attached.
        setupExpungePreference();
    }

    @Override
    public void onResume() {
        super.onResume();
        Tracker.trackPageView("/accountSettings");
        Tracker.trackEvent("account_login", "enter_my_account", "");
        // The page view and event are tracked before this check, so they are sent even when the
        // screen closes at once.
        if (getAccount().getAccountInfo() == null) {
            activity.finish();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
