/*
 * Sends log entries to the Android system log. log gets its tag from truncateTag, adds the
 * throwable's stack trace after the message or uses the trace alone when there is no message, and
 * drops the call when both are null. Messages longer than LOGGER_ENTRY_MAX_LEN are written as
 * several entries, split at line breaks and, within a long line, every LOGGER_ENTRY_MAX_LEN
 * characters.
 */
package app.logging

import android.os.Build
import android.util.Log
import java.io.PrintWriter
import java.io.StringWriter

internal class AndroidLogTree(private val defaultTag: String) : LogTree() {

    /**
     * Falls back to the default tag and, below API 24, cuts the tag to 23 characters.
     */
    private fun truncateTag(tag: String?): String {
        var tag: String? = tag
        if (tag == null) {
            tag = defaultTag
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N && tag!!.length > 23) {
            tag = tag.substring(0, 23)
        }
        return tag!!
    }

    private fun stackTraceToString(t: Throwable): String {
        val sw = StringWriter(256)
        // Prints the whole trace into the in-memory buffer, which must be flushed before it is
        // read so no text stays in the writer.
        val pw = PrintWriter(sw, /* autoFlush */false)
        t.printStackTrace(pw)
        pw.flush()
        return sw.toString()
    }


    override fun log(priority: Int, tag: String?, t: Throwable?, message: String?) {

        var tag: String? = tag
        var message: String? = message

        tag = truncateTag(tag)

        if (message != null) {
            if (t != null) {
                message = message + "\n" + stackTraceToString(t)
            }
        } else if (t != null) {
            message = stackTraceToString(t)
        } else {
            return
        }

        val length = message!!.length
        if (length <= LOGGER_ENTRY_MAX_LEN) {
            if (priority == Log.ASSERT) Log.wtf(tag, message) else Log.println(priority, tag, message)
            return
        }

        // Split the message at line breaks into parts of at most LOGGER_ENTRY_MAX_LEN characters
        run {
            var i = 0
            while (i < length) {
                // Each pass of the outer loop handles one line; when no further line break exists,
                // the line runs to the end of the message.
                var newline = message.indexOf('\n', i)
                newline = if (newline != -1) newline else length
                // A 9000-character line with no break is written as three entries: characters
                // 0–4000, 4000–8000 and 8000–9000.
                do {
                    val end = Math.min(newline, i + LOGGER_ENTRY_MAX_LEN)
                    val part = message.substring(i, end)
                    if (priority == Log.ASSERT) Log.wtf(tag, part) else Log.println(priority, tag, part)
                    i = end
                } while (i < newline)
                // Steps over the line break so it never starts the next entry; after the last line
                // this moves i past length and ends the loop.
                i++
            }
        }

    }

    companion object {
        val LOGGER_ENTRY_MAX_LEN = 4000
    }
}
