package imageutil

import android.graphics.Bitmap
import java.io.ByteArrayOutputStream

/**
 * Encodes the bitmap in [format] at [quality] (0-100) and returns the encoded bytes. An image
 * format without a bitmap encoder (null) is written as JPEG.
 */
fun Bitmap.compressToByteArray(format: Bitmap.CompressFormat?, quality: Int): ByteArray {
    val out = ByteArrayOutputStream()
    compress(format ?: Bitmap.CompressFormat.JPEG, quality, out)
    return out.toByteArray()
}
