/*
 * Runs the auto-update check off the main thread and posts a system notification when it finds an
 * update.
 */
package com.evernote.util

import android.app.NotificationManager
import android.content.Context
import notifications.UpdateNotificationBuilder
import app.update.UpdateChecker
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object NotificationHelper {
    /**
     * Checks for an update and shows a notification when one is found.
     */
    @JvmStatic
    fun updateNotifications(context: Context) {
        // The check runs on io and the result is handled on the main thread. Only results with
        // isUpdateFound pass. Errors complete quietly, so a failed check shows nothing.
        UpdateChecker.checkAutoUpdate2(context)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .filter { it.isUpdateFound }
                .onErrorComplete()
                .subscribe {
                    val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    // Because the id is fixed, a later update notification replaces an earlier one
                    // instead of adding another.
                    val notification = UpdateNotificationBuilder.buildUpdateNotification(context, it)

                    // 101 is the update notification's id
                    notificationManager.notify(101, notification)
                }
    }
}
