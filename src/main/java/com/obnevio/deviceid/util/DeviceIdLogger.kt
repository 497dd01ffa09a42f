package com.obnevio.deviceid.util

import app.logging.LogForest

object DeviceIdLogger {

    fun logInfo(message: String) {
        // Checking the level first skips building the prefixed string when it won't be logged.
        if (LogForest.isLoggable(4, null)) {
            LogForest.log(4, null, null, "【设备唯一标识】 $message")
        }
    }

    fun logWarning(message: String, throwable: Throwable? = null) {
        if (LogForest.isLoggable(5, null)) {
            LogForest.log(5, null, throwable, "【设备唯一标识】 $message")
        }
    }

}
