/*
 * Builds a notification announcing an app update. Tapping it fires an ACTION_VIEW intent on the
 * update's download URI.
 */
package notifications

import android.app.Notification
import android.content.Context
import android.content.Intent
import app.update.AutoUpdateInfo
import com.evernote.android.multishotcamera.R
import com.evernote.notifications.ENNotificationsBuilder

object UpdateNotificationBuilder {
    fun buildUpdateNotification(context: Context, autoUpdateInfo: AutoUpdateInfo): Notification {
        val res = context.resources
        val builder = ENNotificationsBuilder(context)
        val intent = Intent(Intent.ACTION_VIEW)
                .setData(autoUpdateInfo.downloadUri)
        val notificationBuilder = builder.withActivityIntent(intent)
        // The title is the cmn_new_update format string with the app's label, read from the
        // application info, substituted in.
        val contentTilte = String.format(res.getString(R.string.cmn_new_update),
                res.getString(context.applicationInfo.labelRes))

        return notificationBuilder.setContentTitle(contentTilte)
                .setContentText(res.getString(R.string.cmn_start_download))
                .build()
    }
}
