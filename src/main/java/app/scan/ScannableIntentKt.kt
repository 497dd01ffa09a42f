/*
 * Density conversion, orientation checks and broadcast senders that set an intent's target package
 * and, on API 26 and later, require a receiver permission. Both senders call setScannablePackage
 * first.
 */
@file:JvmName("ScannableIntentKt")

package app.scan

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Build

private val scannableActions = listOf(
    "com.obnevio.scannable.action.SAVE_NOTE_DONE",
    "com.obnevio.scannable.action.NOTE_UPDATED_INTERNAL",
    "com.obnevio.scannable.action.NOTE_UPLOADED",
    "com.obnevio.scannable.action.LOGOUT_DONE.V2",
    "com.obnevio.scannable.action.LOGOUT_DONE",
    "com.obnevio.scannable.action.SYNC_DONE",
    "com.android.launcher.action.INSTALL_SHORTCUT"
)

fun Context.dpToPx(dp: Int): Int {
    val scale = resources.displayMetrics.density
    // Adding 0.5 rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5 + 0.5 = 28.0, so
    // 28.
    return (dp.toFloat() * scale + 0.5f).toInt()
}

/**
 * Both this and isPortrait are false when the orientation is undefined.
 */
val Context.isLandscape: Boolean
    get() = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

val Context.isPortrait: Boolean
    get() = resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT

/**
 * An explicit package is kept, and listed actions stay without a package, so any holder of the
 * permission can receive them. Every other intent is restricted to the app's own package.
 */
private fun Intent.setScannablePackage() {
    if (`package` != null) return
    if (action != null && scannableActions.contains(action!!)) return
    `package` = "com.obnevio.scannable"
}

fun Context.sendScannableBroadcast(intent: Intent) {
    intent.setScannablePackage()
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        sendBroadcast(intent, "com.obnevio.scannable.permission.APP_EVENT")
    } else {
        sendBroadcast(intent)
    }
}

fun Context.sendScannableOrderedBroadcast(intent: Intent) {
    intent.setScannablePackage()
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        sendOrderedBroadcast(intent, "com.obnevio.scannable.permission.APP_EVENT")
    } else {
        // Before API 26 no receiver permission is required.
        sendOrderedBroadcast(intent, null)
    }
}
