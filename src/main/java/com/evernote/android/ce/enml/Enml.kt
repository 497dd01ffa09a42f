/*
 * Carries a required success flag, an optional list of CryptInfo entries and an optional string
 * value.
 */
package com.evernote.android.ce.enml

import com.evernote.android.ce.crypto.CryptInfo
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class Enml(
        val success: Boolean,
        val cryptInfo: List<CryptInfo>?,
        val value: String?
)
