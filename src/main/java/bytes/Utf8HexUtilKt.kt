/*
 * Measures how many UTF-16 chars the first code points of UTF-8 bytes take, and adds small hex and
 * ByteString-to-Buffer helpers. codePointsToUtf16Length walks the array once, dispatching on the
 * lead byte's width and checking continuation bytes. It rejects overlong forms, surrogates and
 * values above U+10FFFF, and counts one char per code point below 65536 and two above. Hex output
 * uses lower-case digits, while parsing accepts either case.
 */
package bytes

import okio.Buffer
import okio.ByteString

// Counts the UTF-16 chars taken by the first [numberOfCodePoints] code points of the UTF-8 [bytes];
// returns -1 if a control character or an invalid sequence is met before that
public fun codePointsToUtf16Length(bytes: ByteArray, numberOfCodePoints: Int): Int {
  val count = bytes.size
  var strlen = 0
  var chars = 0
  var codePoints = 0
  var byte0: Int
  while (strlen < count) {
    byte0 = bytes[strlen].toInt()
    // Single-byte code point: the highest bit of the byte is 0
    if (byte0 shr 7 == 0) {
      // codePoints is compared before it is incremented, so reaching the requested count returns
      // the chars counted so far without counting this byte. For example, with a, C3 A9, b and
      // numberOfCodePoints 2, the result is 2, returned at b.
      if (codePoints++ == numberOfCodePoints) {
        return chars
      }
      else {
        // Accepts LF, CR and printable characters; other C0 controls, DEL and the 127..159 range
        // give -1.
        if ((byte0 == 10 || byte0 == 13 || byte0 < 0 || 31 < byte0) && (127 > byte0 || 159 < byte0) && byte0 != 65533) {
          chars += if (byte0 < 65536) 1 else 2
          ++strlen

          // Consumes the following ASCII bytes here without going back to the outer dispatch,
          // stopping at the first byte with its high bit set.
          while (strlen < count && bytes[strlen] >= 0) {
            byte0 = bytes[strlen++].toInt()
            if (codePoints++ == numberOfCodePoints) {
              return chars
            }
            if ((byte0 == 10 || byte0 == 13 || byte0 < 0 || 31 < byte0) && (127 > byte0 || 159 < byte0) && byte0 != 65533) {
              chars += if (byte0 < 65536) 1 else 2
            } else {
              return -1
            }
          }
          continue
        }
        return -1
      }
    }
    // A two-byte lead 110xxxxx is a sign-extended negative Int, and shifting it right by 5 gives
    // -2.
    if (byte0 shr 5 == -2) {
      if (count <= strlen + 1) {
        // Every failure path returns chars instead of -1 if the requested count was already
        // reached, so bad bytes after the prefix are ignored.
        if (codePoints == numberOfCodePoints) {
          return chars
        }
        return -1
      }

      val byte1 = bytes[strlen + 1].toInt()
      if (byte1 and 192 != 128) {
        if (codePoints == numberOfCodePoints) {
          return chars
        }
        return -1
      }

      // The XOR constant cancels the sign-extended lead bits and the continuation marker; C3 A9
      // gives 233.
      byte0 = byte0 shl 6 xor byte1 xor 3968
      // Values below 128 are overlong encodings.
      if (byte0 < 128) {
        if (codePoints == numberOfCodePoints) {
          return chars
        }
        return -1
      }

      if (codePoints++ == numberOfCodePoints) {
        return chars
      }
      else {
        if ((byte0 == 10 || byte0 == 13 || byte0 < 0 || 31 < byte0) && (127 > byte0 || 159 < byte0) && byte0 != 65533) {
          chars += if (byte0 < 65536) 1 else 2
        } else {
          return -1
        }
      }
      strlen += 2
    }
    else if (byte0 shr 4 == -2) {
      if (count <= strlen + 2) {
        if (codePoints == numberOfCodePoints) {
          return chars
        }
        return -1
      }

      val byte1 = bytes[strlen + 1].toInt()
      if (byte1 and 192 != 128) { // 0xC0 = 11000000, 0x80 = 10000000
        if (codePoints == numberOfCodePoints) {
          return chars
        }
        return -1
      }

      val byte2 = bytes[strlen + 2].toInt()
      if (byte2 and 192 != 128) {
        if (codePoints == numberOfCodePoints) {
          return chars
        }
        return -1
      }

      byte0 = byte0 shl 12 xor (byte1 shl 6) xor byte2 xor -123008
      if (byte0 < 2048) {
        if (codePoints == numberOfCodePoints) {
          return chars
        }
        return -1
      }

      // Rejects surrogate code points U+D800..U+DFFF encoded directly.
      if (55296 <= byte0 && 57343 >= byte0) {
        if (codePoints == numberOfCodePoints) {
          return chars
        }
        return -1
      }

      if (codePoints++ == numberOfCodePoints) {
        return chars
      }
      else {
        if ((byte0 == 10 || byte0 == 13 || byte0 < 0 || 31 < byte0) && (127 > byte0 || 159 < byte0) && byte0 != 65533) {
          chars += if (byte0 < 65536) 1 else 2
        } else {
          return -1
        }
      }
      strlen += 3
    }
    else if (byte0 shr 3 == -2) {
      if (count <= strlen + 3) {
        if (codePoints == numberOfCodePoints) {
          return chars
        }
        return -1
      }

      val byte1 = bytes[strlen + 1].toInt()
      if (byte1 and 192 != 128) {
        if (codePoints == numberOfCodePoints) {
          return chars
        }
        return -1
      }

      val byte2 = bytes[strlen + 2].toInt()
      if (byte2 and 192 != 128) {
        if (codePoints == numberOfCodePoints) {
          return chars
        }
        return -1
      }

      val byte3 = bytes[strlen + 3].toInt()

      if (byte3 and 192 != 128) {
        if (codePoints == numberOfCodePoints) {
          return chars
        }
        return -1
      }

      // For example, F0 9F 98 80 decodes to 128512 (U+1F600), which passes the range checks and
      // adds 2 chars.
      byte0 = byte0 shl 18 xor (byte1 shl 12) xor (byte2 shl 6) xor byte3 xor 3678080
      if (byte0 > 1114111) {
        if (codePoints == numberOfCodePoints) {
          return chars
        }
        return -1
      }

      if (55296 <= byte0 && 57343 >= byte0) {
        if (codePoints == numberOfCodePoints) {
          return chars
        }
        return -1
      }

      // A four-byte form below 65536 is overlong.
      if (byte0 < 65536) {
        if (codePoints == numberOfCodePoints) {
          return chars
        }
        return -1

      }
      else {
        if (codePoints++ == numberOfCodePoints) {
          return chars
        }
        else {
          if ((byte0 == 10 || byte0 == 13 || byte0 < 0 || 31 < byte0) && (127 > byte0 || 159 < byte0) && byte0 != 65533) {
            chars += if (byte0 < 65536) 1 else 2
          } else {
            return -1
          }
        }
      }
      strlen += 4
    } else {
      // Reached by stray continuation bytes and by lead bytes 11111xxx.
      if (codePoints == numberOfCodePoints) {
        return chars
      }
      return -1
    }
  }
  // The input ended before the requested count, so the char length of the whole array is returned.
  return chars
}

private val hexDigits: CharArray = charArrayOf('0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f')

/**
 * Returns the shared array itself, so a caller's writes change it for every other user.
 */
fun getHexDigits(): CharArray {
  return hexDigits
}

/**
 * Accepts either case: 'c' and 'C' both give 12, and anything else throws
 * IllegalArgumentException.
 */
fun Char.hexDigitToInt(): Int {
  if (this in '0'..'9') {
    return this - '0'
  } else if (this in 'a'..'f') {
    return 10 + (this - 'a')
  } else if (this in 'A'..'F') {
    return 10 + (this - 'A')
  } else {
    throw IllegalArgumentException("Unexpected hex digit: $this")
  }
}


fun ByteString.writeBufferRange(
  outBuffer: Buffer,
  startIndex: Int,
  byteCount: Int
) {
  // Copies the whole string, then writes byteCount bytes starting at startIndex; startIndex 2 and
  // byteCount 3 write bytes 2 to 4.
  val data: ByteArray = this.toByteArray()
  outBuffer.write(data, startIndex, byteCount)
}
