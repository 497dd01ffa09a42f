package notifications

import android.os.Build

/**
 * Factory providing [NotificationChannelManager]. Devices running API 26 or higher
 * get [OreoChannelManager] which contains the actual channel manipulation logic.
 * All other devices get [NoOpChannelManager] which doesn't do anything but doesn't crash either.
 *
 */
abstract class NotificationChannelFactory {
    /**
     * Returns the channel manager for the running API level.
     */
    companion object {
        @JvmStatic
        fun getChannelManager(): NotificationChannelManager {
            // OreoChannelManager requires API 26, so it is built only behind this check; older
            // devices share the no-op singleton.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                OreoChannelManager()
            } else {
                NoOpChannelManager
            }
        }
    }
}
