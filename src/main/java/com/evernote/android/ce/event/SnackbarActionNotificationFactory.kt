package com.evernote.android.ce.event

import android.view.View
import com.evernote.android.ce.binding.ActionSubmitResult
import com.google.android.material.snackbar.Snackbar
import oi.z_2

class SnackbarActionNotificationFactory(private val snackbarRoot: View) : ActionNotificationFactory {
  override fun showNotification(request: ActionNotificationRequest, duration: Long): z_2<ActionSubmitResult> {
    // Captured for the dispose handler; still null if disposed before the snackbar exists.
    var snackbar: Snackbar? = null
    return z_2
        .u {
          toSnackbar(request, duration)
              .also {
                it.show()
                snackbar = it
              }
        }
        .I(ri.a.c())
        .p {
          ob.a
              .a(it)
              .q0 {
                // Only a tap on the action counts as ACTION; swipes, timeouts and replacements map
                // to CANCELLED.
                if (it == Snackbar.Callback.DISMISS_EVENT_ACTION) ActionSubmitResult.ACTION else ActionSubmitResult.CANCELLED
              }
              .U(ActionSubmitResult.CANCELLED)
        }
        .J(qb.a
            .b(snackbarRoot)
            .q0(nb.c_2.a)
            .p1(oi.a.DROP)
        )
        .i {
          snackbar?.dismiss() // disposed on a timeout or when the view is detached
        }
        .P(ri.a.c())
  }

  private fun toSnackbar(request: ActionNotificationRequest, duration: Long): Snackbar {
    return Snackbar
        .make(snackbarRoot, request.messageText, duration.toInt())
        .apply {
          request.actionText?.let {
            // Empty: the outcome is read from the dismiss event, but the button needs a listener
            // to appear.
            setAction(it) { }
          }
        }
  }
}
