/*
 * Event subtype reporting a module name and version, both required strings.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SetupDoneCeEvent(
    val module: String,
    val version: String
) : CeEvent()
