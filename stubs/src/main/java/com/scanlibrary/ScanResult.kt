// Stands for the document-scan library's result hand-over (com.scanlibrary, not served): passes a
// bitmap from one screen to the next through an intent key.
package com.scanlibrary

import android.content.Intent
import android.graphics.Bitmap
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * Hands a bitmap from one screen to the next through an intent. A full-size bitmap is too large
 * for the intent's parcel, so only a key travels in the intent and the bitmap waits here, in the
 * process, until it is read once.
 */
private const val EXTRA_BITMAP_KEY = "com.scanlibrary.EXTRA_BITMAP_KEY"

private val pendingBitmaps = ConcurrentHashMap<String, Bitmap>()

/**
 * Puts [bitmap] into this intent for the screen that receives it.
 */
fun Intent.putBitmapResult(bitmap: Bitmap): Intent {
    val key = UUID.randomUUID().toString()
    pendingBitmaps[key] = bitmap
    return putExtra(EXTRA_BITMAP_KEY, key)
}

/**
 * The bitmap put with [putBitmapResult], or null. A bitmap can be taken only once.
 */
fun Intent.getBitmapResult(): Bitmap? {
    val key = getStringExtra(EXTRA_BITMAP_KEY) ?: return null
    return pendingBitmaps.remove(key)
}

/**
 * The same for Java callers and for results.
 */
object ScanResultReader {

    @JvmStatic
    fun putBitmap(intent: Intent, bitmap: Bitmap) {
        intent.putBitmapResult(bitmap)
    }

    @JvmStatic
    fun getResultBitmap(intent: Intent): Bitmap? = intent.getBitmapResult()
}
