/*
 * Writes info and warning messages through LogForest with a fixed prefix, and skips the call
 * entirely when that level is not loggable.
 */
package com.obnevio.deviceid.util

import android.util.Log
import app.logging.LogForest

object DeviceIdLogger {

    fun logInfo(message: String) {
        if (LogForest.isLoggable(Log.INFO, null)) {
            LogForest.log(Log.INFO, null, null, "【设备唯一标识】 $message")
        }
    }

    fun logWarning(message: String, throwable: Throwable? = null) {
        if (LogForest.isLoggable(Log.WARN, null)) {
            LogForest.log(Log.WARN, null, throwable, "【设备唯一标识】 $message")
        }
    }

}
