/*
 * MD5 helpers that encode text as UTF-8 before hashing and take a fresh MessageDigest on each
 * call, so calls share no state.
 */
package ocr

import java.security.MessageDigest

object Md5Hasher {

    fun md5Bytes(text: String): ByteArray {
        return md5Digest(text.toByteArray(Charsets.UTF_8))
    }

    fun md5Digest(data: ByteArray): ByteArray {
        return MessageDigest.getInstance("MD5").digest(data)
    }
}
