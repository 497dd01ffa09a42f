/*
 * Base type for log outputs: logIfLoggable writes only when isLoggable agrees, and by default it
 * agrees to everything, while forceLog always writes; subclasses supply log.
 */
package app.logging

abstract class LogTree {

    internal fun logIfLoggable(priority: Int, tag: String?, t: Throwable?, message: String?) {
        if (isLoggable(priority, tag)) {
            log(priority, tag, t, message)
        }
    }

    internal fun forceLog(priority: Int, tag: String?, t: Throwable?, message: String?) {
        log(priority, tag, t, message)
    }

    open fun isLoggable(priority: Int, tag: String?): Boolean {
        return true
    }

    protected abstract fun log(priority: Int, tag: String?, t: Throwable?, message: String?)
}
