package common.logging.util.helper

import app.logging.LogForest

object LogHelper {

    /**
     * Logs [prefix] followed by [message] at [priority] through the app logger, if it accepts that
     * priority and [tag].
     */
    @JvmStatic
    fun logWithPrefix(prefix: String, message: String, priority: Int, tag: String?, t: Throwable?) {
        if (LogForest.isLoggable(priority, tag)) {
            LogForest.log(priority, tag, t, prefix + message)
        }
    }
}
