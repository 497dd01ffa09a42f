/*
 * Shows a cancelable two-button alert built from a ConfirmAlertRequest in the fragment's
 * arguments, and reports the tapped button to the parent fragment if it implements
 * ConfirmAlertListener. Each button passes the request's correlationId with CONFIRMED or
 * CANCELLED; if the parent is not a listener, the click is silently dropped.
 */
package com.evernote.android.ce.confirmalert

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AppCompatDialogFragment
import app.alert.ConfirmAlertListener
import com.evernote.android.ce.binding.ConfirmAlertResult
import com.evernote.android.ce.event.ConfirmAlertRequest

class ConfirmAlertDialogFragment : AppCompatDialogFragment() {

    companion object {}

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Null arguments fail at the !! with a NullPointerException; arguments without a request
        // under "SI_REQUEST_KEY" throw IllegalArgumentException instead.
        val request = arguments!!.getParcelable<ConfirmAlertRequest?>("SI_REQUEST_KEY") ?: throw IllegalArgumentException("Missing alert request")
        // Because the dialog is cancelable, dismissing it by back or outside tap calls neither
        // button callback, so no result reaches the listener.
        return AlertDialog.Builder(context)
            .setTitle(request.titleText)
            .setMessage(request.bodyText)
            .setPositiveButton(request.confirmText) { _, _ ->
                (parentFragment as? ConfirmAlertListener)?.onConfirmAlert(request.correlationId, ConfirmAlertResult.CONFIRMED)
            }
            .setNegativeButton(request.cancelText) { _, _ ->
                (parentFragment as? ConfirmAlertListener)?.onConfirmAlert(request.correlationId, ConfirmAlertResult.CANCELLED)
            }
            .setCancelable(true)
            .create()
    }
}
