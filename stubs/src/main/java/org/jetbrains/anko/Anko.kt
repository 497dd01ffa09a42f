// Stands for Anko (org.jetbrains.anko), which is not served: the logger, background-task, dialog
// (with its custom view) and view-property helpers the code calls, done with the plain Android API.
@file:JvmName("Anko")

package org.jetbrains.anko

import android.app.AlarmManager
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.TextView
import java.lang.ref.WeakReference
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

// ---- logging

interface AnkoLogger {
    val loggerTag: String
        get() = getTag(javaClass)
}

fun AnkoLogger(clazz: Class<*>): AnkoLogger = object : AnkoLogger {
    override val loggerTag = getTag(clazz)
}

fun AnkoLogger(tag: String): AnkoLogger = object : AnkoLogger {
    override val loggerTag = tag
}

private fun getTag(clazz: Class<*>): String {
    val tag = clazz.simpleName
    return if (tag.length <= 23) tag else tag.substring(0, 23)
}

fun AnkoLogger.verbose(message: Any?, thr: Throwable? = null) = log(Log.VERBOSE, message, thr)
fun AnkoLogger.debug(message: Any?, thr: Throwable? = null) = log(Log.DEBUG, message, thr)
fun AnkoLogger.info(message: Any?, thr: Throwable? = null) = log(Log.INFO, message, thr)
fun AnkoLogger.warn(message: Any?, thr: Throwable? = null) = log(Log.WARN, message, thr)
fun AnkoLogger.error(message: Any?, thr: Throwable? = null) = log(Log.ERROR, message, thr)

inline fun AnkoLogger.verbose(message: () -> Any?) = logLazy(Log.VERBOSE, message)
inline fun AnkoLogger.debug(message: () -> Any?) = logLazy(Log.DEBUG, message)
inline fun AnkoLogger.info(message: () -> Any?) = logLazy(Log.INFO, message)
inline fun AnkoLogger.warn(message: () -> Any?) = logLazy(Log.WARN, message)
inline fun AnkoLogger.error(message: () -> Any?) = logLazy(Log.ERROR, message)

@PublishedApi
internal inline fun AnkoLogger.logLazy(level: Int, message: () -> Any?) {
    val tag = loggerTag
    if (Log.isLoggable(tag, level)) {
        Log.println(level, tag, message()?.toString() ?: "null")
    }
}

private fun AnkoLogger.log(level: Int, message: Any?, thr: Throwable?) {
    val tag = loggerTag
    if (Log.isLoggable(tag, level)) {
        val text = message?.toString() ?: "null"
        Log.println(level, tag, if (thr != null) text + '\n' + Log.getStackTraceString(thr) else text)
    }
}

// ---- background tasks

class AnkoAsyncContext<T>(val weakRef: WeakReference<T>)

private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

private val backgroundExecutor: ExecutorService by lazy {
    Executors.newScheduledThreadPool(2 * Runtime.getRuntime().availableProcessors())
}

/** Runs f on the main thread with the receiver, unless the receiver is gone; false when it is. */
fun <T> AnkoAsyncContext<T>.uiThread(f: (T) -> Unit): Boolean {
    val ref = weakRef.get() ?: return false
    if (Looper.getMainLooper() == Looper.myLooper()) {
        f(ref)
    } else {
        mainHandler.post { f(ref) }
    }
    return true
}

fun <T> T.doAsync(
    exceptionHandler: ((Throwable) -> Unit)? = null,
    task: AnkoAsyncContext<T>.() -> Unit
): Future<Unit> {
    val context = AnkoAsyncContext(WeakReference(this))
    return backgroundExecutor.submit<Unit> {
        try {
            context.task()
        } catch (thr: Throwable) {
            exceptionHandler?.invoke(thr) ?: Unit
        }
    }
}

// ---- dialogs

class AlertBuilder<out D : DialogInterface>(val ctx: Context) {
    private val builder = AlertDialog.Builder(ctx)

    var isCancelable: Boolean = true
        set(value) {
            field = value
            builder.setCancelable(value)
        }

    var titleResource: Int = 0
        set(value) {
            field = value
            builder.setTitle(value)
        }

    var messageResource: Int = 0
        set(value) {
            field = value
            builder.setMessage(value)
        }

    var title: CharSequence = ""
        set(value) {
            field = value
            builder.setTitle(value)
        }

    var message: CharSequence = ""
        set(value) {
            field = value
            builder.setMessage(value)
        }

    var customView: View
        @Deprecated("Property does not have a getter", level = DeprecationLevel.ERROR)
        get() = throw UnsupportedOperationException("Property does not have a getter")
        set(value) {
            builder.setView(value)
        }

    fun positiveButton(buttonTextResource: Int, onClicked: (dialog: DialogInterface) -> Unit) {
        builder.setPositiveButton(buttonTextResource) { dialog, _ -> onClicked(dialog) }
    }

    fun negativeButton(buttonTextResource: Int, onClicked: (dialog: DialogInterface) -> Unit) {
        builder.setNegativeButton(buttonTextResource) { dialog, _ -> onClicked(dialog) }
    }

    fun build(): AlertDialog = builder.create()

    fun show(): AlertDialog = builder.show()
}

fun Context.alert(init: AlertBuilder<DialogInterface>.() -> Unit): AlertBuilder<DialogInterface> =
    AlertBuilder<DialogInterface>(this).apply { init() }

// ---- properties and dimensions

var TextView.textColor: Int
    @Deprecated("Property does not have a getter", level = DeprecationLevel.ERROR)
    get() = throw UnsupportedOperationException("Property does not have a getter")
    set(v) = setTextColor(v)

var View.leftPadding: Int
    get() = paddingLeft
    set(value) = setPadding(value, paddingTop, paddingRight, paddingBottom)

var View.rightPadding: Int
    get() = paddingRight
    set(value) = setPadding(paddingLeft, paddingTop, value, paddingBottom)

val Context.alarmManager: AlarmManager
    get() = getSystemService(Context.ALARM_SERVICE) as AlarmManager

fun Context.dip(value: Int): Int = (value * resources.displayMetrics.density).toInt()

fun Context.dip(value: Float): Int = (value * resources.displayMetrics.density).toInt()
