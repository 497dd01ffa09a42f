/*
 * Gives the app one lazily created ActivityListener for launching the scanner. The first get()
 * casts the application object from AppContext to ActivityListenerProvider and caches what
 * getListener() returns.
 */
package scanner.api

import android.app.Activity
import app.AppContext

interface ActivityListener {
    /**
     * Launch scanner activity
     */
    fun launchScanner(activity: Activity)

    /**
     * Holder for singleton instance
     */
    class ActivityListenerHolder {
        companion object Holder {
            private var instance: ActivityListener? = null

            fun get(): ActivityListener {
                if (instance == null) {
                    // The cast throws when the application object is not an
                    // ActivityListenerProvider.
                    val provider = AppContext.getApplication() as ActivityListenerProvider
                    instance = provider.getListener()
                }
                return instance!!
            }
        }
    }

    /**
     * Interface for provider implementations
     */
    interface ActivityListenerProvider {
        fun getListener(): ActivityListener
    }
}
