package app.platform

import android.content.Context

/**
 * Compatibility adapter for API levels < 24 — holds the application context.
 */
class ContextProvider(context: Context) : Tracker {
    /**
     * Keeps the application context, not the caller's, so a passed-in activity is not retained.
     */
    private val appContext: Context = context.applicationContext
}
