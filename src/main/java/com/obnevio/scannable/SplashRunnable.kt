package com.obnevio.scannable

import android.graphics.drawable.Drawable
import pl.droidsonroids.gif.GifImageView
import pl.droidsonroids.gif.GifDrawable

/**
 * First splash step of the indicator screen: the entrance GIF is taken down and recycled, and the
 * static splash drawable takes its place in the same view.
 */
class SplashRunnable(
    private val activity: MagicIndicatorActivity,
    private val gifDrawable: GifDrawable,
    private val splashDrawable: Drawable?
) : Runnable {
    override fun run() {
        val preview = activity.findViewById<GifImageView>(R.id.amsc_preview_img) ?: return
        preview.setImageDrawable(null)
        gifDrawable.recycle()
        preview.setImageDrawable(splashDrawable)
    }
}
