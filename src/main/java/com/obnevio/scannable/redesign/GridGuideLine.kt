/*
 * Draws a guide of four white lines, two horizontal and two vertical, placed symmetrically about
 * the view's center. Every constructor calls initPaintAndOffsets, which converts fixed dp offsets
 * to pixels and sets up the paint. onDraw then places the lines from the current width and height
 * on each draw, so they follow any size change.
 */
package com.obnevio.scannable.redesign

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

import com.evernote.android.multishotcamera.util.UiUtil

class GridGuideLine : View {

    private val paint = Paint()
    private var columnOffset: Int = 0
    private var rowOffset: Int = 0

    constructor(context: Context) : super(context) {
        initPaintAndOffsets(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initPaintAndOffsets(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initPaintAndOffsets(context)
    }

    private fun initPaintAndOffsets(context: Context) {
        // The offsets are pixel distances from the center: 75dp sideways for the vertical lines
        // and 100dp up and down for the horizontal lines.
        columnOffset = UiUtil.dip2px(context, 75f)
        rowOffset = UiUtil.dip2px(context, 100f)
        paint.apply {
            isAntiAlias = true
            color = Color.parseColor("#ffffffff")
            style = Paint.Style.FILL
            // The stroke width sets line thickness to 1dp, converted to pixels for drawLine.
            strokeWidth = UiUtil.dip2px(context, 1f).toFloat()
        }
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // Suppose rowOffset is 300 px and columnOffset is 225 px on a 1080x1920 view. The
        // horizontal lines then sit at y=660 and y=1260, and the vertical lines at x=315 and
        // x=765.
        val viewWidth = width.toFloat()
        val viewHeight = height.toFloat()

        // 水平（上）
        canvas?.drawLine(
            0f,
            viewHeight/2-rowOffset,
            viewWidth,
            viewHeight/2-rowOffset,
            paint
        )

        // 水平（下）
        canvas?.drawLine(
            0f,
            viewHeight/2+rowOffset,
            viewWidth,
            viewHeight/2+rowOffset,
            paint
        )

        // 垂直（左）
        canvas?.drawLine(
            viewWidth/2-columnOffset,
            0f,
            viewWidth/2-columnOffset,
            viewHeight,
            paint
        )

        // 垂直（右）
        canvas?.drawLine(
            viewWidth/2+columnOffset,
            0f,
            viewWidth/2+columnOffset,
            viewHeight,
            paint
        )
    }
}
