/*
 * Computes MD5 digests: hashText encodes text as UTF-8, and digest2 returns the 16-byte digest
 * using a fresh MessageDigest.
 */
package com.evernote.android.media.processor

import java.security.MessageDigest

object Md5Hasher {
    fun hashText(text: String): ByteArray {
        val bytes = text.toByteArray()
        return digest2(bytes)
    }

    fun digest2(data: ByteArray): ByteArray {
        val instance: MessageDigest = MessageDigest.getInstance("MD5")
        return instance.digest(data)
    }
}
