package com.evernote.android.ce.crypto

import com.squareup.moshi.JsonClass

/**
 * The crypt payload the editor sends: the decrypt part is required.
 */
@JsonClass(generateAdapter = true)
data class CeCrypt(
    val decrypt: Decrypt
)
