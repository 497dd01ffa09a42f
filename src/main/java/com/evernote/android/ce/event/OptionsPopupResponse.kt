/*
 * Answers an options popup with its correlation id and a result string, which defaults to
 * "cancelled" when no result is given.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class OptionsPopupResponse(
    val correlationId: String,
    val result: String = "cancelled",
) : CeEvent()
