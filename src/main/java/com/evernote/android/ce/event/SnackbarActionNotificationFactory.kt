/*
 * Shows a Snackbar on a root view and turns the user's reaction into one ActionSubmitResult. The
 * Snackbar is built and shown on the main thread. Its first dismiss event gives ACTION if the
 * action button closed it, and CANCELLED otherwise. The Single ends early if the root view
 * detaches, and disposal dismisses the Snackbar, also on the main thread.
 */
package com.evernote.android.ce.event

import android.view.View
import com.evernote.android.ce.binding.ActionSubmitResult
import com.google.android.material.snackbar.Snackbar
import com.jakewharton.rxbinding3.material.dismisses
import com.jakewharton.rxbinding3.view.detaches
import io.reactivex.BackpressureStrategy
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers

class SnackbarActionNotificationFactory(private val snackbarRoot: View) : ActionNotificationFactory {
  override fun showNotification(request: ActionNotificationRequest, duration: Long): Single<ActionSubmitResult> {
    // Captured so doOnDispose can dismiss the Snackbar that fromCallable created.
    var snackbar: Snackbar? = null
    return Single
        .fromCallable {
          toSnackbar(request, duration)
              .also {
                it.show()
                snackbar = it
              }
        }
        .subscribeOn(AndroidSchedulers.mainThread())
        .flatMap {
          it
              .dismisses()
              .map {
                if (it == Snackbar.Callback.DISMISS_EVENT_ACTION) ActionSubmitResult.ACTION else ActionSubmitResult.CANCELLED
              }
              .first(ActionSubmitResult.CANCELLED)
        }
        .takeUntil(snackbarRoot
            .detaches()
            .toFlowable(BackpressureStrategy.DROP)
        )
        .doOnDispose {
          snackbar?.dismiss() // disposed on a timeout or when the view is detached
        }
        .unsubscribeOn(AndroidSchedulers.mainThread())
  }

  private fun toSnackbar(request: ActionNotificationRequest, duration: Long): Snackbar {
    return Snackbar
        .make(snackbarRoot, request.messageText, duration.toInt())
        .apply {
          request.actionText?.let {
            // The empty listener is still needed so the action button shows; tapping it dismisses
            // with DISMISS_EVENT_ACTION, which maps to ACTION above.
            setAction(it) { }
          }
        }
  }
}
