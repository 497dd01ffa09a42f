/*
 * Formats one log record into a single text line: timestamp, priority letter, tag, the thread name
 * in braces, then the message, the throwable's stack trace, or both. One Date and one
 * SimpleDateFormat are held by the object and reused on every call; the Date's time is overwritten
 * with the record's time just before formatting.
 */
package com.evernote.android.arch.log

import android.util.Log
import androidx.annotation.CheckResult
import java.io.PrintWriter
import java.io.StringWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.LazyThreadSafetyMode

object LogFormatter {

    private val timestampFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)
    /**
     * The Date is built on first use and then mutated per call rather than allocated for each
     * line.
     */
    private val lazyDate = lazy(LazyThreadSafetyMode.NONE) { Date() }

    private fun getDate(): Date {
        return lazyDate.value
    }

    private fun stackTraceToString(throwable: Throwable): String {
        val sw = StringWriter(256)
        val pw = PrintWriter(sw, false)
        throwable.printStackTrace(pw)
        pw.flush()
        return sw.toString()
    }

    @CheckResult
    fun formatLogLine(priority: Int, tag: String?, throwable: Throwable?, message: String?, time: Long, threadName: String): String {
        val logMessage: String = when {
            // With both present the message comes first and the stack trace follows on a new line;
            // with neither, the literal "empty" is logged.
            message == null || throwable == null -> when {
                message != null -> message
                throwable != null -> stackTraceToString(throwable)
                else -> "empty"
            }
            else -> message + '\n' + stackTraceToString(throwable)
        }

        getDate().time = time

        // Any priority outside the six android.util.Log levels throws IllegalArgumentException.
        val priorityName = when (priority) {
            Log.VERBOSE -> "V"
            Log.DEBUG -> "D"
            Log.INFO -> "I"
            Log.WARN -> "W"
            Log.ERROR -> "E"
            Log.ASSERT -> "A"
            else -> throw IllegalArgumentException("Unknown priority $priority")
        }

        // For example priority Log.WARN, tag "Sync", thread "main" and message "retry" give
        // "<timestamp> W/Sync: {main} - retry"; a null tag prints as "null".
        return "${timestampFormat.format(getDate())} $priorityName/$tag: {$threadName} - $logMessage"
    }

}
