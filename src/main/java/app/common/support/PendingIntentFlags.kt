package app.common.support

import android.app.PendingIntent
import android.os.Build

object PendingIntentFlags {
    /**
     * For SDK < 23; return the flag as is
     * If [isMutable] is true; append FLAG_MUTABLE only for SDK >= 31, else return the flag as is
     * Otherwise append FLAG_IMMUTABLE
     */
    @JvmStatic
    fun withMutability(flag: Int, isMutable: Boolean): Int {
        val sdkInt = Build.VERSION.SDK_INT
        return when {
            // FLAG_IMMUTABLE does not exist below API 23, so the flag is returned unchanged.
            sdkInt < Build.VERSION_CODES.M -> flag
            isMutable -> {
                // FLAG_MUTABLE exists only from API 31. On 23–30 the flag is returned as is.
                if (sdkInt >= Build.VERSION_CODES.S)
                    flag or PendingIntent.FLAG_MUTABLE
                else
                    flag
            }
            else -> flag or PendingIntent.FLAG_IMMUTABLE
        }
    }
}
