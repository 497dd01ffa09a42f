/*
 * Runs queued interceptors one at a time. Each handleNextDialog call removes the head of the queue
 * and calls its intercept. That interceptor either shows its dialog or calls handleNextDialog
 * again to pass control on. A removed interceptor is not queued again.
 */
package dialog

import android.util.Log
import app.logging.LogForest

/**
 * 责任链 dialog
 */
object DialogChain {
    private val dialogHandlers = ArrayDeque<Interceptor>()

    /**
     * Duplicates are ignored, so an interceptor already queued keeps its place; returns the chain
     * so adds can be chained.
     */
    fun addInterceptor(interceptor: Interceptor) : DialogChain{
        if (!dialogHandlers.contains(interceptor)) {
            dialogHandlers.add(interceptor)
        }
        return this
    }

    fun clearInterceptors() {
        dialogHandlers.clear()
    }

    fun handleNextDialog() {
        if (LogForest.isLoggable(Log.INFO, null)) {
            LogForest.log(Log.INFO, null, null, "handleNextDialog dialogHandlers:${dialogHandlers.size}")
        }
        if (dialogHandlers.isNotEmpty()) {
            val dialogHandler = dialogHandlers.removeFirstOrNull()
            dialogHandler?.let {
                if (LogForest.isLoggable(Log.INFO, null)) {
                    LogForest.log(Log.INFO, null, null, "handleNextDialog find dialogHandlers handleDialog")
                }
                it.intercept(this)
            }
        }
    }

}
