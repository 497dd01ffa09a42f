package app.platform

import android.annotation.TargetApi
import android.content.Context
import android.os.Build

/**
 * Compatibility adapter for API levels 24+ — holds the application context.
 */
@TargetApi(Build.VERSION_CODES.N)
class ApiLevel24Provider(context: Context) : Tracker {
    /**
     * Keeps the application context, not the caller's, so a passed-in activity is not retained.
     */
    private val appContext: Context = context.applicationContext
}
