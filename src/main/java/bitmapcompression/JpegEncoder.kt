package bitmapcompression

import android.graphics.Bitmap
import java.io.ByteArrayOutputStream

object JpegEncoder {

    /**
     * Compresses [bitmap] in [format] at [quality] (0-100) and returns the encoded bytes.
     */
    fun compress(bitmap: Bitmap, format: Bitmap.CompressFormat, quality: Int): ByteArray {
        val out = ByteArrayOutputStream()
        bitmap.compress(format, quality, out)
        return out.toByteArray()
    }
}
