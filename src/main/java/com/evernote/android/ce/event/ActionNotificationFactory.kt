package com.evernote.android.ce.event

import com.evernote.android.ce.binding.ActionSubmitResult
import io.reactivex.Single

/**
 * Displays a notification and returns the response with
 * the [ActionSubmitResult].
 */
interface ActionNotificationFactory {

  /**
   * Displays a notification using the [request] and returns the result. If the
   * user doesn't respond, the notification needs to be cancelled automatically
   * after [duration].
   *
   * @param request request model containing all the data to display the notification
   * @param duration cancel timeout in milliseconds
   * @return submit result
   */
  fun showNotification(request: ActionNotificationRequest, duration: Long): Single<ActionSubmitResult>
}
