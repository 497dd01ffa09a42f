/*
 * Shows action notifications one at a time through the factory and publishes each outcome on a
 * relay that observeResponses exposes. showRequest either displays a request right away or queues
 * it behind the current one. When a shown notification ends, its result is emitted, or CANCELLED
 * on timeout, error or replacement, and the next queued request is shown. currentItem and
 * pendingRequests are shared mutable state read and written from showRequest and doFinally, so
 * calls belong on the main thread.
 */
package com.evernote.android.ce.event

import android.annotation.SuppressLint
import androidx.annotation.MainThread
import com.evernote.android.ce.binding.ActionSubmitResult
import com.jakewharton.rxrelay2.Relay
import com.jakewharton.rxrelay2.PublishRelay
import io.reactivex.BackpressureStrategy
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import util.list.removeFirstOrNull
import java.util.concurrent.TimeUnit

class ActionNotificationPipeline(private val factory: ActionNotificationFactory) {

  private class Item(
      val request: ActionNotificationRequest,
      val cancelTrigger: Relay<Boolean>
  )

  private val responseRelay = PublishRelay.create<ActionNotificationResponse>()
  private var currentItem: Item? = null
  private val pendingRequests = mutableListOf<ActionNotificationRequest>()

  @SuppressLint("CheckResult")
  @MainThread
  private fun showSnackbar(request: ActionNotificationRequest) {
    // A non-positive timeout falls back to 5000 ms, so a request of 2.5 s gives 2500 ms while the
    // default -1 gives 5000.
    val timeoutInMs = request.timeoutInMs.takeIf { it > 0 } ?: ACTION_NOTIFICATION_DEFAULT_TIMEOUT_IN_MS
    val cancelTrigger: Relay<Boolean> = PublishRelay.create()
    currentItem = Item(request, cancelTrigger)

    factory.showNotification(request, timeoutInMs)
        .timeout(timeoutInMs, TimeUnit.MILLISECONDS)
        .takeUntil(cancelTrigger.toFlowable(BackpressureStrategy.DROP))
        .onErrorReturnItem(ActionSubmitResult.CANCELLED)
        .map { ActionNotificationResponse(request.correlationId, it) }
        .observeOn(AndroidSchedulers.mainThread())
        .doFinally {
          currentItem = null
          // This runs after both success and error, so the queue always advances, and the oldest
          // pending request is shown next.
          pendingRequests.removeFirstOrNull()?.let(::showSnackbar)
        }
        .subscribe(responseRelay)
  }

  fun observeResponses(): Observable<ActionNotificationResponse> {
    return responseRelay
  }

  @MainThread
  fun showRequest(request: ActionNotificationRequest) {
    // Only the newest request of each type stays pending, and a shown notification of the same
    // type is cancelled so the new one replaces it right after.
    pendingRequests.removeAll { it.type == request.type }
    currentItem?.let {
      pendingRequests += request
      if (it.request.type == request.type) {
        it.cancelTrigger.accept(true)
      }
    } ?: showSnackbar(request)
  }

  companion object {
    private const val ACTION_NOTIFICATION_DEFAULT_TIMEOUT_IN_MS = 5000L
  }
}
