package com.evernote.android.multishotcamera.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

import kotlin.math.min

/**
 * Round progress view: a faint full circle with an arc over it for progress out of 100, starting
 * at the top and running clockwise.
 */
class CircleProgressBar : View {

    private val mStrokeWidth = 3 * resources.displayMetrics.density

    private val mTrackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = mStrokeWidth
        color = 0x33FFFFFF
    }

    private val mProgressPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = mStrokeWidth
        strokeCap = Paint.Cap.ROUND
        color = Color.WHITE
    }

    private val mBounds = RectF()

    /**
     * Clamped to 0..100; every change redraws the view.
     */
    var progress: Int = 0
        set(value) {
            field = value.coerceIn(0, 100)
            invalidate()
        }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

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
        canvas.drawArc(mBounds, -90f, progress * 360f / 100f, false, mProgressPaint)
    }
}
