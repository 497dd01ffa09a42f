/*
 * Fills plural-aware message templates, given as raw strings or string resource IDs, through a
 * PlurrImpl built from the current locale's language code. Resource overloads resolve the string
 * and delegate. A single name/value pair reaches the one-pair method, and several pairs go to the
 * vararg method as alternating names and values. Both end points return the template unchanged
 * when formatting throws, logging the error first if error logging is enabled.
 */
package com.evernote.android.plurals

import android.content.Context
import android.util.Log
import androidx.annotation.StringRes
import androidx.annotation.VisibleForTesting
import locale.resolveLocale
import app.logging.LogForest
import java.util.Locale

class PluralFormatter(private val context: Context) {

    private val plurr: PlurrImpl

    /**
     * Read once during construction, so assigning it later leaves plurr on the language it was
     * created with.
     */
    @VisibleForTesting
    var locale: Locale = context.resources.configuration.resolveLocale()

    init {
        plurr = PlurrImpl(locale.language)
    }

    fun format(@StringRes template: Int, name: String, value: String): String {
        return format(context.getString(template), name, value)
    }

    fun format(@StringRes template: Int, name1: String, value1: String, name2: String, value2: String): String {
        return format(context.getString(template), name1, value1, name2, value2)
    }

    fun format(
        @StringRes template: Int,
        name1: String, value1: String, name2: String, value2: String, name3: String, value3: String
    ): String {
        return format(context.getString(template), name1, value1, name2, value2, name3, value3)
    }

    fun format(
        @StringRes template: Int,
        name1: String, value1: String, name2: String, value2: String, name3: String, value3: String,
        name4: String, value4: String
    ): String {
        return format(context.getString(template), name1, value1, name2, value2, name3, value3, name4, value4)
    }

    fun format(template: String, value: Any): String {
        return format(template, value.toString())
    }

    /**
     * Uses the default placeholder name N, e.g. format(t, "3") formats with N mapped to "3".
     */
    fun format(template: String, value: String): String {
        return format(template, "N", value)
    }

    fun format(template: String, name: String = "N", value: String): String {
        return try {
            plurr.format(template, mutableMapOf(name to value))
        } catch (e: Exception) {
            if (LogForest.isLoggable(Log.ERROR, null)) {
                LogForest.log(Log.ERROR, null, e, "format(): returns template for plural")
            }
            template
        }
    }

    /**
     * The multi-pair resource overloads pass args as name1, value1, name2, value2 and so on, in
     * that order.
     */
    fun format(template: String, vararg args: String): String {
        return try {
            plurr.format(template, args)
        } catch (e: Exception) {
            if (LogForest.isLoggable(Log.ERROR, null)) {
                LogForest.log(Log.ERROR, null, e, "format(): returns template for plural")
            }
            template
        }
    }
}
