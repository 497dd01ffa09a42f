/*
 * Background job that writes a linked notebook's new notification level and sets its subscription
 * settings dirty flag, then posts SubscriptionRefreshTask to the main handler so the UI is updated
 * on the UI thread.
 */
package com.evernote.ui;

import android.content.ContentValues;

import com.evernote.publicinterface.ScannableUris;

import model.codes.NotificationLevel;

class NoteListFragment$SubscriptionSettingsUpdater implements Runnable {
    final String guid;
    final NotificationLevel newState;
    final boolean showToast;
    final NoteListFragment this$0;

    NoteListFragment$SubscriptionSettingsUpdater(NoteListFragment this$0, NotificationLevel newState, String guid, boolean showToast) {
        this.this$0 = this$0;
        this.newState = newState;
        this.guid = guid;
        this.showToast = showToast;
    }

    @Override
    public void run() {
        ContentValues values = new ContentValues();
        values.put("are_subscription_settings_dirty", Integer.valueOf(1));
        values.put("subscription_settings", Integer.valueOf(this.newState.getValue()));
        try {
            // The selection matches only the row with this guid whose stored level differs, so
            // writing the same level changes no rows; the refresh is still posted unless update
            // throws, in which case the error is only logged.
            this.this$0.getAccount().getSyncClock().update(ScannableUris.LinkedNotebooks.linkedNotebooksUri, values, "guid= ? AND subscription_settings != ?", new String[]{this.guid, "" + this.newState.getValue()});
            this.this$0.mainHandler.post(new NoteListFragment$SubscriptionSettingsUpdater$SubscriptionRefreshTask(this));
        } catch (Exception e) {
            NoteListFragment.LOG.error("unable to update reminder subscription: ", e);
        }
    }
}
