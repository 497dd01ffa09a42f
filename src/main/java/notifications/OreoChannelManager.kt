/*
 * Registers Android notification channels. Four are fixed and app-wide. Each account also gets a
 * reminders, a messages and a quick-note channel, placed in a group named after that account.
 * buildChannels is the one source of the per-account list and serves both creation and deletion,
 * so both paths act on the same ids. createAccountChannels registers the group before its
 * channels, while deleteAccountChannels removes only the channels and leaves the group in place.
 */
package notifications

import android.app.NotificationChannel
import android.app.NotificationChannelGroup
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.annotation.RequiresApi
import com.evernote.client.Account2
import com.evernote.util.SystemServices

/**
 * Creates [NotificationChannel]s and groups them under a
 * [NotificationChannelGroup] for the specified [Account2].
 *
 */
@RequiresApi(api = Build.VERSION_CODES.O)
class OreoChannelManager : NotificationChannelManager {
    /**
     * Builds channel objects without registering them. Quick notes use low importance and hide the
     * launcher badge; the other two channels use default importance.
     */
    private fun buildChannels(context: Context, account: Account2): List<NotificationChannel> {
        val groupId = NotificationChannelIds.getGroupId(account)
        val quickNoteChannel = NotificationChannel(NotificationChannelIds.getQuickNoteId(account),
                context.getString(com.evernote.android.multishotcamera.R.string.quick_notes_notifications), NotificationManager.IMPORTANCE_LOW)
        quickNoteChannel.setShowBadge(false)

        val channels = listOf(
                NotificationChannel(NotificationChannelIds.getRemindersId(account),
                        context.getString(com.evernote.android.multishotcamera.R.string.notifications_title), NotificationManager.IMPORTANCE_DEFAULT),
                NotificationChannel(NotificationChannelIds.getMessagesId(account),
                        context.getString(com.evernote.android.multishotcamera.R.string.Messages), NotificationManager.IMPORTANCE_DEFAULT),
                quickNoteChannel
        )

        // Ties each channel to the account's group id, which is the same id that
        // createAccountChannels registers.
        channels.forEach { it.group = groupId }

        return channels
    }

    /**
     * An expired account gets a name that joins username and business name, so "user1" and "Team"
     * give "user1 - Team". Otherwise the name is the username, or an empty string if the username
     * is null.
     */
    private fun getGroupName(account: Account2): String {
        return if (account.isExpired) {
            "${account.accountInfo.username} - ${account.accountInfo.businessName}"
        } else {
            account.accountInfo.username ?: ""
        }
    }

    /**
     * These channel ids are fixed strings, not tied to any account. Inside apply, audioAttributes
     * refers to the new channel's own attributes, and passing a null sound uri makes the audio
     * channel silent.
     */
    override fun createDefaultChannels(context: Context) {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        notificationManager.createNotificationChannel(NotificationChannel("miscId",
                context.getString(com.evernote.android.multishotcamera.R.string.miscellaneous), NotificationManager.IMPORTANCE_DEFAULT))

        notificationManager.createNotificationChannel(NotificationChannel("errorId",
                context.getString(com.evernote.android.multishotcamera.R.string.app_errors_notification_title), NotificationManager.IMPORTANCE_HIGH))

        //We will never want a sound on this channel
        notificationManager.createNotificationChannel(NotificationChannel("audioId",
                context.getString(com.evernote.android.multishotcamera.R.string.evernote_audio), NotificationManager.IMPORTANCE_DEFAULT).apply { setSound(null, audioAttributes) })

        notificationManager.createNotificationChannel(NotificationChannel("collectId",
                context.getString(com.evernote.android.multishotcamera.R.string.evernote_collect), NotificationManager.IMPORTANCE_DEFAULT))
    }

    override fun deleteAccountChannels(context: Context, account: Account2) {
        buildChannels(context, account).forEach {
            SystemServices.getNotificationManager(context).deleteNotificationChannel(it.id)
        }
    }

    override fun createAccountChannels(context: Context, account: Account2) {
        val notificationManager = SystemServices.getNotificationManager(context)

        notificationManager.createNotificationChannelGroup(NotificationChannelGroup(NotificationChannelIds.getGroupId(account),
                getGroupName(account)))

        buildChannels(context, account).forEach {
            notificationManager.createNotificationChannel(it)
        }
    }
}
