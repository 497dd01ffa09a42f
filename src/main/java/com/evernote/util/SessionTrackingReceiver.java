/*
 * Receives broadcasts carrying a "packageName" extra and records an app event for that package
 * with the usage session tracker. Missing or empty extras and a null tracker are logged and
 * ignored, and any exception while recording is caught and logged.
 */
package com.evernote.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

public class SessionTrackingReceiver extends BroadcastReceiver {

    private static final String TAG = "SessionTrackingReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive() action=" + intent.getAction());

        Bundle e = intent.getExtras();
        // A key present with an empty or null value passes this check and is rejected just below.
        if (e != null && e.containsKey("packageName")) {
            try {
                String packageName = e.getString("packageName");
                if (TextUtils.isEmpty(packageName)) {
                    Log.e(TAG, "Package name is empty");
                    return;
                }
                UsageSessionTracker tracker = UsageSessionTracker.getInstance();
                if (tracker == null) {
                    Log.e(TAG, "EDAMUsage is null");
                    return;
                }
                tracker.recordAppEvent(packageName);
            } catch (Exception ex) {
                Log.e(TAG, "error updating session count", ex);
            }
        } else {
            Log.e(TAG, "no extra, must include EXTRA_CALLING_APP_PACKAGE_NAME extra");
        }
    }
}
