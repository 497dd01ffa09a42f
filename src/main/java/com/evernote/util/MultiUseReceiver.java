/*
 * Logs every received action, resolves the account from the intent, and for the
 * dismiss-upload-notifications action removes the stored upload count and notification inbox
 * lines.
 */
package com.evernote.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evernote.PreferenceStore;

import logging2.TagLogger;

public class MultiUseReceiver extends BroadcastReceiver {

    protected static final TagLogger logger = TagLogger.forClass(MultiUseReceiver.class);

    // shared lock object
    static final Object lock = new Object();

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        logger.debug("onReceive() action=" + action);
        ServiceLocator.accountManager().getAccountFromIntent(intent);
        if (action != null) {
            if (action.equals("com.obnevio.scannable.action.ACTION_DISMISS_UPLOAD_NOTIFICATIONS")) {
                // Both keys are removed in a single edit; `apply()` writes the change
                // asynchronously.
                PreferenceStore.getPreferences(context).edit().remove("upload_count").remove("notification_inbox_lines").apply();
            }
        }
    }
}
