/*
 * Draws one decoded bitmap, centered horizontally, which scrolls downward by scrollStep pixels per
 * frame and wraps around at the view's height. While animating is true, each onDraw schedules the
 * next frame after frameDelay, so the loop keeps itself running, and visibility changes stop or
 * restart it. The bitmap is decoded once at construction and recycled on detach.
 */
package com.obnevio.selroria.dialog

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import identity.photo.config.PhotoConfig

class SimpleSwapView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : View(context, attrs) {

    companion object

    private var paint: Paint? = null
    private var bitmap: Bitmap? = null
    private var offsetY = 0
    private var scrollStep = 8
    private var frameDelay = 50L
    private var animating = true

    init {
        setup(context)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        releaseBitmap()
    }

    protected override fun onDraw(canvas: Canvas) {
        bitmap?.let {
            // The horizontal position centers the bitmap: for a 300px view and a 100px bitmap, x
            // is 100.
            canvas.drawBitmap(it, (width - it.width) / 2f, offsetY.toFloat(), paint)
            // The offset advances after drawing and wraps with modulo. With a height of 400 and a
            // step of 8, an offset of 392 becomes 0.
            offsetY = (offsetY + scrollStep) % height
            if (animating) {
                scheduleRedraw()
            }
        }
    }

    protected override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        // Becoming visible restarts the redraw chain. Hiding only clears the flag, so a frame that
        // is already scheduled still draws once and then stops rescheduling.
        if (visibility == VISIBLE) {
            animating = true
            scheduleRedraw()
        } else {
            animating = false
        }
    }

    private fun releaseBitmap() {
        // Setting bitmap to null afterwards makes onDraw skip drawing, which also ends the redraw
        // chain.
        bitmap?.recycle()
        bitmap = null
    }

    private fun setup(context: Context) {
        paint = Paint(Paint.ANTI_ALIAS_FLAG)
        bitmap = BitmapFactory.decodeResource(context.resources, PhotoConfig.PhotoConfigHolder.obtain().getMaxCount())
    }

    private fun scheduleRedraw() {
        // With the default frameDelay of 50ms, frames are posted roughly 20 times per second.
        postInvalidateDelayed(frameDelay)
    }
}
