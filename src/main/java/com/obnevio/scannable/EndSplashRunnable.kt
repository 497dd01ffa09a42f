package com.obnevio.scannable

import android.graphics.drawable.Drawable
import android.view.View
import pl.droidsonroids.gif.GifImageView

/**
 * Last splash step of the indicator screen: the splash drawable is removed and its view hidden, so
 * the intro pages underneath show.
 */
class EndSplashRunnable(
    private val activity: MagicIndicatorActivity,
    private val splashDrawable: Drawable?
) : Runnable {
    override fun run() {
        val preview = activity.findViewById<GifImageView>(R.id.amsc_preview_img) ?: return
        if (preview.drawable === splashDrawable) {
            preview.setImageDrawable(null)
        }
        preview.visibility = View.GONE
    }
}
