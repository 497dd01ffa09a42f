package com.evernote.android.multishotcamera.magic.towrod.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

import kotlin.math.min

/**
 * Download progress of a converted file in the list: a grey ring with a blue arc over it for the
 * percentage, starting at the top and running clockwise.
 */
class DownloadProgressView : View {

    private val mStrokeWidth = 2 * resources.displayMetrics.density

    private val mTrackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = mStrokeWidth
        color = Color.LTGRAY
    }

    private val mProgressPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = mStrokeWidth
        color = Color.rgb(0x2D, 0x8C, 0xFF)
    }

    private val mBounds = RectF()

    private var mProgress = 0

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * @param progress percent downloaded, clamped to 0..100
     */
    fun setProgress(progress: Int) {
        mProgress = progress.coerceIn(0, 100)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val size = min(width - paddingLeft - paddingRight, height - paddingTop - paddingBottom)
        if (size <= 0) {
            return
        }
        val inset = mStrokeWidth / 2f
        val left = paddingLeft + (width - paddingLeft - paddingRight - size) / 2f
        val top = paddingTop + (height - paddingTop - paddingBottom - size) / 2f
        mBounds.set(left + inset, top + inset, left + size - inset, top + size - inset)
        canvas.drawOval(mBounds, mTrackPaint)
        canvas.drawArc(mBounds, -90f, mProgress * 360f / 100f, false, mProgressPaint)
    }
}
