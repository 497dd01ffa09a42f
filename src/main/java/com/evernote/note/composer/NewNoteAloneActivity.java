/*
 * Receives intents from other apps and routes them. VIEW_NOTE intents run the base setup and are
 * then passed on, either relaunched as NewNoteAloneSingleTaskActivity or wrapped in a delayed-note
 * intent, after which this activity finishes. Share intents (SEND and SEND_MULTIPLE) are logged
 * and tracked with the authority of the first shared URI before the normal new-note setup.
 * onNewIntent starts a fresh activity when this one is already finishing.
 */
package com.evernote.note.composer;

import android.content.ClipData;
import android.content.Intent;
import android.os.Bundle;

import com.evernote.android.multishotcamera.R;
import com.evernote.client.AccountUtils;
import com.evernote.client.tracker.Tracker;
import com.evernote.util.BitFlags;
import logging2.TagLogger;

/**
 * Entry point for external intents that create or view notes.
 */
public class NewNoteAloneActivity extends NewNoteActivity {

    protected static final TagLogger logger = TagLogger.forClass(NewNoteAloneActivity.class);

    public NewNoteAloneActivity() {
        // Set in the constructor so it is already true before any lifecycle callback runs.
        mInvokedFromThirdParty = true;
    }

    /**
     * Wraps the original intent as the DELAYED_INTENT extra of a new DELAYED_NOTE_ACTION intent,
     * copying the account and the wait limit. The limit is copied only when it is present and
     * non-negative: a value of 30 is copied as 30, while a missing extra reads as -1 and is left
     * out.
     */
    private Intent createDelayedIntent(Intent intent) {
        final Intent delayedIntent = new Intent();
        delayedIntent.setAction("com.obnevio.scannable.action.DELAYED_NOTE_ACTION");
        final long delayInSeconds = intent.getLongExtra("DELAYED_MAX_SYNC_WAIT", -1);
        if (delayInSeconds >= 0) {
            delayedIntent.putExtra("DELAYED_MAX_SYNC_WAIT", delayInSeconds);
        }
        delayedIntent.putExtra("DELAYED_INTENT", intent);
        AccountUtils.transferAccount(intent, delayedIntent);
        delayedIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return delayedIntent;
    }

    @Override
    public boolean isPinLockable() {
        // Only intents that carry a note GUID are pin lockable; a null intent or one without GUID
        // is not.
        return getIntent() != null && getIntent().hasExtra("GUID");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // true when the UI theme is to be applied
        boolean noUi = false;
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("EXTRA_ENML")) {
                logger.debug("onCreate(): skipping widget check because EXTRA_ENML is used by a third party like Pocket");
            }

            final String action = intent.getAction();
            // Inverted from FORCE_NO_UI: the NoActionBar theme is applied unless the caller forced
            // no UI, and the base onCreate may then replace it for no-UI or quick-send launches.
            noUi = !intent.getBooleanExtra("FORCE_NO_UI", false);
            if ("com.obnevio.scannable.action.VIEW_NOTE".equals(action)) {
                // With NO_WAIT_GUID_AVAILABILITY set, VIEW_NOTE skips the hand-off and falls
                // through to the normal setup at the end.
                if (!intent.getBooleanExtra("NO_WAIT_GUID_AVAILABILITY", false)) {
                    // The base setup runs first because it may hand the intent to another activity
                    // and finish, which the isFinishing check below detects.
                    super.onCreate(savedInstanceState);

                    // Do not launch delayed intent if activity finishes itself
                    if (!isFinishing()) {
                        // Check if NewNoteAloneActivity was launched with FLAG_ACTIVITY_NEW_TASK
                        if (getClass().equals(NewNoteAloneActivity.class) && BitFlags.hasFlag(intent.getFlags(), Intent.FLAG_ACTIVITY_NEW_TASK)) {
                            // relaunch as the single task activity
                            intent.setClass(this, NewNoteAloneSingleTaskActivity.class);
                            // Only this exact class, not a subclass, started with NEW_TASK is
                            // relaunched as the single task activity, keeping the intent's extras
                            // and flags.
                            startActivity(intent);
                        } else {
                            // otherwise launch the delayed intent
                            startActivity(createDelayedIntent(intent));
                        }
                        finish();
                    }

                    // Returns in every VIEW_NOTE case on this path, so super.onCreate is not
                    // called a second time.
                    return;
                }
            } else if (Intent.ACTION_SEND.equals(action) || Intent.ACTION_SEND_MULTIPLE.equals(action)) {
                String referrer = null;
                final ClipData clipData = intent.getClipData();
                if (clipData != null) {
                    // Takes the authority of the first clip item with a URI as a guess at the
                    // sharing app; an exception on one item moves on to the next, and referrer
                    // stays null if none qualifies.
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        final ClipData.Item item = clipData.getItemAt(i);
                        if (item != null && item.getUri() != null) {
                            try {
                                referrer = item.getUri().getAuthority();
                                break;
                            } catch (Exception ignored) {}
                        }
                    }
                }
                logger.info("App that probably shared=" + referrer);
                if (Intent.ACTION_SEND.equals(action)) {
                    Tracker.trackEvent("internal_android_share", intent.getType(), referrer, 0);
                } else {
                    Tracker.trackEvent("internal_android_share_mult", intent.getType(), referrer, 0);
                }
            }
        }

        // set theme
        if (noUi) {
            setTheme(R.style.Theme_Evernote_DayNight_NoActionBar);
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // when finishing, start a new activity for the intent instead
        if (isFinishing()) {
            // The intent is not given to an activity that is going away.
            startActivity(intent);
        } else {
            super.onNewIntent(intent);
        }
    }

    @Override
    public String getGAName() {
        return "AlnNewNote";
    }
}
