package com.evernote.ui.helper;

import androidx.annotation.NonNull;

import com.evernote.ui.EvernoteFragmentActivity;

/**
 * Shows and hides an activity's progress dialog for a task that runs on the activity's behalf.
 * The dialog is the one the activity builds for the given id (828 is the activity's generic
 * progress dialog). Call on the main thread.
 */
public class ActivityRequestHandler {

    private final EvernoteFragmentActivity activity;
    private final int dialogId;

    public ActivityRequestHandler(@NonNull EvernoteFragmentActivity activity, int dialogId) {
        this.activity = activity;
        this.dialogId = dialogId;
    }

    public void showProgress() {
        activity.betterShowDialog(dialogId);
    }

    public void hideProgress() {
        activity.betterRemoveDialog(dialogId);
    }
}
