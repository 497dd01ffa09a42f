/*
 * Holds six required, non-null strings; @JsonClass has Moshi use a generated adapter.
 */
package com.evernote.android.ce.crypto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CryptInfo(
    val id: String,
    val length: String,
    val cipher: String,
    val hint: String,
    val cipherText: String,
    val plainText: String
)
