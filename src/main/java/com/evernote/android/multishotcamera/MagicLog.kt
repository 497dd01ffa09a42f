/*
 * Level-specific logging helpers over LogForest. Each inline helper takes the message as a lambda
 * and invokes it only after isLoggable passes for its level, so the string is never built when
 * that level is off. The text is prefixed with MagicConstants.LOG_TAG and logged with a null tag,
 * and an optional throwable is passed through.
 */
package com.evernote.android.multishotcamera

import android.util.Log
import app.logging.LogForest

inline fun logd(throwable: Throwable? = null, message: () -> String) {
    if (LogForest.isLoggable(Log.DEBUG, null)) {
        LogForest.log(Log.DEBUG, null, throwable, "${MagicConstants.LOG_TAG}${message.invoke()}")
    }
}
inline fun loge(throwable: Throwable? = null, message: () -> String) {
    if (LogForest.isLoggable(Log.ERROR, null)) {
        LogForest.log(Log.ERROR, null, throwable, "${MagicConstants.LOG_TAG}${message.invoke()}")
    }
}

/**
 * Not inline and not guarded by isLoggable: logs the throwable at ERROR with a null message and no
 * LOG_TAG prefix.
 */
fun loge(throwable: Throwable) {
        LogForest.log(Log.ERROR, null, throwable, null)
}
inline fun logi(throwable: Throwable? = null, message: () -> String) {
    if (LogForest.isLoggable(Log.INFO, null)) {
        LogForest.log(Log.INFO, null, throwable, "${MagicConstants.LOG_TAG}${message.invoke()}")
    }
}

inline fun logw(throwable: Throwable? = null, message: () -> String) {
    if (LogForest.isLoggable(Log.WARN, null)) {
        LogForest.log(Log.WARN, null, throwable, "${MagicConstants.LOG_TAG}${message.invoke()}")
    }
}

inline fun logv(throwable: Throwable? = null, message: () -> String) {
    // The suppression only silences an IDE constant-condition warning; the check works like the
    // other helpers.
    @Suppress("KotlinConstantConditions")
    if (LogForest.isLoggable(Log.VERBOSE, null)) {
        LogForest.log(Log.VERBOSE, null, throwable, "${MagicConstants.LOG_TAG}${message.invoke()}")
    }
}
