package com.evernote.android.ce.crypto

import com.squareup.moshi.JsonClass

/**
 * Names an encrypted block of the note by its id.
 */
@JsonClass(generateAdapter = true)
data class CryptoBlockId(
    val id: String
)
