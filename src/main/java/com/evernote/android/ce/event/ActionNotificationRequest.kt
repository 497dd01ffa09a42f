/*
 * Event data for a notification request, whose timeout is read from the JSON field timeout in
 * seconds and converted to milliseconds.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Requests an action notification from the native side.
 */
@Suppress("RedundantVisibilityModifier")
@JsonClass(generateAdapter = true)
data class ActionNotificationRequest(
    val correlationId: String,
    val type: String,
    val messageText: String,
    val actionText: String? = null,
    @Json(name = "timeout")
    internal val timeoutInSeconds: Float = -1f
) : CeEvent() {

  /**
   * Negative seconds pass through and stay negative, so the pipeline applies its default, while
   * 1.5 s gives 1500 ms.
   */
  val timeoutInMs: Long = when {
    timeoutInSeconds < 0f -> timeoutInSeconds
    else -> timeoutInSeconds * 1000f
  }.toLong()
}
