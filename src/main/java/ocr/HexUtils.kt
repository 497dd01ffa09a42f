/*
 * Lowercase hex encoding of byte arrays at two characters per byte, so a 16-byte MD5 digest
 * becomes 32 characters.
 */
package ocr

private val HEX_DIGITS = arrayOf('0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f')

fun ByteArray.toHex(): String {
    val sb = StringBuilder()
    for (b in this) {
        sb.append(byteToHex(b))
    }
    return sb.toString()
}

private fun byteToHex(b: Byte): String {
    // Masking after the shift removes sign extension: byte -1 gives "ff" and byte 42 gives "2a".
    return "" + HEX_DIGITS[b.toInt() shr 4 and 0x0f] + HEX_DIGITS[b.toInt() and 0x0f]
}
