/*
 * Holds a link-open event's href, source module, sharing flag and version, read from JSON by a
 * generated Moshi adapter.
 */
package com.evernote.android.ce.event

import com.evernote.android.ce.binding.CeApp
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CeOpenLink(
    val href: String?,
    val module: CeApp,
    val sharing: Boolean = false,
    val version: String
)
