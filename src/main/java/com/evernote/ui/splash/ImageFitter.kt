package com.evernote.ui.splash

import android.graphics.Bitmap
import android.widget.ImageView

/**
 * Crops a bitmap to the aspect ratio of the view it is shown in, keeping the top, so it fills the
 * view without being stretched.
 */
object ImageFitter {

    @JvmStatic
    fun fit(view: ImageView, bitmap: Bitmap?): Bitmap? {
        if (bitmap == null || view.width == 0 || view.height == 0 || bitmap.width == 0 || bitmap.height == 0) {
            return bitmap
        }
        val viewRatio = view.height.toFloat() / view.width
        val bitmapRatio = bitmap.height.toFloat() / bitmap.width
        return if (bitmapRatio > viewRatio) {
            // Taller than the view: keep the top part.
            val height = (bitmap.width * viewRatio).toInt().coerceAtLeast(1)
            Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, height)
        } else {
            // Wider than the view: keep the middle part.
            val width = (bitmap.height / viewRatio).toInt().coerceAtLeast(1)
            Bitmap.createBitmap(bitmap, (bitmap.width - width) / 2, 0, width, bitmap.height)
        }
    }
}
