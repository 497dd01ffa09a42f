package notifications

import android.content.Context
import com.evernote.client.Account2

/**
 * Singleton implementation of [NotificationChannelManager] for devices
 * running on API 25 or lower. Does not actually do anything.
 *
 */
object NoOpChannelManager : NotificationChannelManager {
    /**
     * Android below API 26 has no channels, so every method does nothing and callers need no SDK
     * check.
     */
    override fun createDefaultChannels(context: Context) {
        //no-op
    }

    override fun deleteAccountChannels(context: Context, account: Account2) {
        //no-op
    }

    override fun createAccountChannels(context: Context, account: Account2) {
        //no-op
    }
}
