package app.bitmap

import android.graphics.Bitmap
import java.io.ByteArrayOutputStream

object ImageUtils {

    /**
     * The bitmap compressed in [format] at [quality] (0 to 100; PNG ignores it), as bytes.
     */
    @JvmStatic
    fun bitmap2Bytes(bitmap: Bitmap, format: Bitmap.CompressFormat, quality: Int): ByteArray {
        val out = ByteArrayOutputStream()
        bitmap.compress(format, quality, out)
        return out.toByteArray()
    }
}
