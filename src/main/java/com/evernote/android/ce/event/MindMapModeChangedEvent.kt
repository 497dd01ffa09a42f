package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

/**
 * Sent by CE when the user switches a note between mind map and outline view; mode is
 * "mindmap" for the mind map.
 */
@JsonClass(generateAdapter = true)
data class MindMapModeChangedEvent(
    val mode: String,
) : CeEvent()
