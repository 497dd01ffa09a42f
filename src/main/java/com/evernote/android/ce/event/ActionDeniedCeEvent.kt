/*
 * Event data holding a readOnly flag and a version string, serialized through a Moshi-generated
 * adapter.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

@Suppress("RedundantVisibilityModifier")
@JsonClass(generateAdapter = true)
data class ActionDeniedCeEvent(
    val readOnly: Boolean,
    val version: String
) : CeEvent()
