/*
 * Holds a category, action and label string triple as a CeEvent that Moshi can serialize.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MindMappingAnalyticsEvent(
    val category: String,
    val action: String,
    val label: String,
) : CeEvent()
