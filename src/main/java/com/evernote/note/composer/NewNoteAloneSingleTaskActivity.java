/*
 * Single-task variant that decides in onNewIntent whether the current note can take a new intent
 * or the activity must finish and restart with it. A pending account change, a NewNoteFragment
 * with save enabled, or an intent whose GUID differs from the current note each cause a relaunch;
 * otherwise the intent goes to mainFragment.handleIntent.
 */
package com.evernote.note.composer;

import android.content.Intent;

import androidx.annotation.NonNull;

import com.evernote.client.Account2;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.NewNoteFragment;
import logging2.TagLogger;

/**
 * Single task variant that relaunches itself for new intents when the current note cannot take them.
 */
public class NewNoteAloneSingleTaskActivity extends NewNoteAloneActivity {

    protected static final TagLogger logger = TagLogger.forClass(NewNoteAloneSingleTaskActivity.class);

    /**
     * Set by onActiveAccountChanged and cleared in both onStart and onResume.
     */
    private boolean accountChanged;

    private void relaunchWithIntent(Intent intent) {
        // Finishes this instance and starts the intent anew, so the intent reaches a fresh
        // onCreate.
        finish();
        startActivity(intent);
    }

    @Override
    public void onActiveAccountChanged(@NonNull Account2 activeAccount) {
        accountChanged = true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // When already finishing, the parent has just started the intent as a new activity, and
        // the checks below still run.
        super.onNewIntent(intent);
        // Check account change first
        if (accountChanged) {
            relaunchWithIntent(intent);
        } else if (mainFragment != null) {
            if (mainFragment instanceof NewNoteFragment) {
                final NewNoteFragment newNoteFragment = (NewNoteFragment) mainFragment;
                if (newNoteFragment.isSaveEnabled()) {
                    relaunchWithIntent(intent);
                    return;
                } else if (newNoteFragment.hasGuidChanged(intent)) {
                    relaunchWithIntent(intent);
                    return;
                }
            }
            mainFragment.handleIntent(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        accountChanged = false;
    }

    @Override
    protected void onStart() {
        accountChanged = false;
        super.onStart();
    }
}
