/*
 * Runs a task only once exact alarms may be scheduled. Below Android 12, or when permission is
 * already held, it runs at once. Otherwise it opens this package's exact-alarm settings page and
 * registers a receiver for the permission-state broadcast, which rechecks, logs and runs the task
 * if allowed.
 */
package com.obnevio.utils

import android.app.Activity
import android.app.AlarmManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.Log
import app.logging.LogForest
import org.jetbrains.anko.alarmManager

object AlarmManagerUtils {
    @JvmStatic
    fun runWhenExactAlarmAllowed(
        activity: Activity,
        runnable: Runnable,
    ) {
        // Exact-alarm permission and canScheduleExactAlarms only exist from API S, so older
        // versions run directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            runnable.run()
            return
        }
        val alarmManager = activity.alarmManager
        if (alarmManager.canScheduleExactAlarms()) {
            runnable.run()
            return
        }
        val it = Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM)
        it.data = Uri.parse("package:${activity.packageName}")
        activity.startActivity(it)
        // The receiver unregisters itself on its first broadcast even if permission stays denied,
        // so the runnable is dropped in that case.
        activity.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(
                context: Context,
                intent: Intent,
            ) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    val canScheduleExactAlarms: Boolean = alarmManager.canScheduleExactAlarms()
                    val logForest = LogForest
                    if (logForest.isLoggable(Log.INFO, null)) {
                        logForest.log(Log.INFO, null, null, "canScheduleExactAlarms: $canScheduleExactAlarms")
                    }
                    if (canScheduleExactAlarms) {
                        runnable.run()
                    }
                }
                activity.unregisterReceiver(this)
            }
        }, IntentFilter(AlarmManager.ACTION_SCHEDULE_EXACT_ALARM_PERMISSION_STATE_CHANGED))
    }
}
