/*
 * Encodes bytes as lowercase hex, two characters per byte with the high nibble first. Masking with
 * 0xF handles negative bytes, so -1 gives ff and 26 gives 1a.
 */
package com.evernote.android.media.processor

private val HEX_DIGITS = arrayOf('0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f')

private fun Byte.byteToHex(): String {
    val i: Int = this.toInt()
    val char: Char = HEX_DIGITS[i shr 4 and 0xF]
    return char.toString() + HEX_DIGITS[i and 0xF]
}

fun ByteArray.toHexString(): String {
    val sb = StringBuilder()
    val length = this.size
    for (i in 0 until length) {
        sb.append(this[i].byteToHex());
    }
    return sb.toString()
}
