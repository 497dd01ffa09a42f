/*
 * Receives a broadcast carrying one image URI and schedules its upload through CollectManager,
 * using the full pipeline when storage permission is granted and an immediate scan otherwise.
 */
package com.evernote.android.collect

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import com.evernote.android.permission.Permission
import com.evernote.android.permission.PermissionManager
import app.logging.LogForest

/**
 * Collects the image whose URI is passed as the intent's data.
 */
class CollectImageUriReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent?) {
        if (LogForest.isLoggable(Log.DEBUG, null)) {
            LogForest.log(Log.DEBUG, null, null, "onReceive, data " + intent?.data)
        }

        // Intents that are null or carry no data are only logged and otherwise ignored.
        intent?.data?.let {
            val type = if (PermissionManager.get().hasPermission(Permission.STORAGE)) {
                ScanType.FULL_PIPELINE
            } else {
                ScanType.IMMEDIATELY
            }

            CollectManager.create(context).scheduleUpload(type, listOf(it))
        }
    }
}
