package app.platform

import android.content.Context
import android.os.Build

/**
 * Creates a [Tracker] based on the current API level.
 *
 * On API < 24: [ContextProvider].
 * On API >= 24: [ApiLevel24Provider].
 */
abstract class ProviderFactory {
    companion object Factory {
        @JvmStatic
        fun create(context: Context): Tracker =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // VERSION_CODES.N is API 24, so API 24 and above get this adapter.
                ApiLevel24Provider(context)
            } else {
                ContextProvider(context)
            }
    }
}
