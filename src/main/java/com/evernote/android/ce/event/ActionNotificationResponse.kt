package com.evernote.android.ce.event

import com.evernote.android.ce.binding.ActionSubmitResult
import com.squareup.moshi.JsonClass

/**
 * Responses to an [ActionNotificationRequest] with
 * the given [correlationId].
 */
@JsonClass(generateAdapter = true)
data class ActionNotificationResponse(
    val correlationId: String,
    val result: ActionSubmitResult
) : CeEvent()
