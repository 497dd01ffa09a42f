/*
 * Single-method callback, usable as a lambda, reporting an alert's confirmation result.
 */
package app.alert

import com.evernote.android.ce.binding.ConfirmAlertResult

fun interface ConfirmAlertListener {
    fun onConfirmAlert(alertId: String, result: ConfirmAlertResult)
}
