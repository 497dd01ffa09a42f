package notifications

import android.content.Context
import com.evernote.client.Account2

/**
 *
 * Manages [NotificationChannel]s (and [NotificationChannelGroup]s) on Android API 26 and above.
 *
 */
interface NotificationChannelManager {
    /**
     * Creates default channels.
     */
    fun createDefaultChannels(context: Context)

    /**
     * Deletes notification channels for the account.
     */
    fun deleteAccountChannels(context: Context, account: Account2)

    /**
     * Creates notification channels for the account.
     */
    fun createAccountChannels(context: Context, account: Account2)
}
