package com.obnevio.widget

import android.view.View
import androidx.viewpager.widget.ViewPager

/**
 * Shrinks the pages beside the current one: a page at the centre (position 0) has full size, a page
 * one step or more away has [minScale]. Each side page is scaled towards the centre, so the
 * neighbours peek in next to the current page.
 */
class ScaleInTransformer(private val minScale: Float = DEFAULT_MIN_SCALE) : ViewPager.PageTransformer {

    override fun transformPage(page: View, position: Float) {
        val width = page.width
        val height = page.height
        page.pivotY = height / 2f
        page.pivotX = width / 2f
        when {
            position < -1f -> {
                // Off screen on the left.
                page.scaleX = minScale
                page.scaleY = minScale
                page.pivotX = width.toFloat()
            }
            position <= 1f -> {
                // From 1 at the centre down to minScale one page away.
                val scale = minScale + (1f - minScale) * (1f - Math.abs(position))
                page.scaleX = scale
                page.scaleY = scale
                if (position < 0f) {
                    page.pivotX = width * (0.5f + 0.5f * -position)
                } else {
                    page.pivotX = width * 0.5f * (1f - position)
                }
            }
            else -> {
                // Off screen on the right.
                page.pivotX = 0f
                page.scaleX = minScale
                page.scaleY = minScale
            }
        }
    }

    companion object {
        const val DEFAULT_MIN_SCALE = 0.85f
    }
}
