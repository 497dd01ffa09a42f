/*
 * Scales the drawable so its width exactly fills the measured view width and its height grows by
 * the same factor, then centres it vertically so any extra height is cut off equally at the top
 * and bottom. The image matrix is rebuilt on every measure pass that has a drawable, using two
 * reused rectangles and the MATRIX scale type set at construction.
 */
package com.obnevio.library.ocr.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Matrix
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.ImageView

/**
 * 固定X轴 缩放图片 保留 图片的 Y轴中线位置
 */
@SuppressLint("AppCompatCustomView")
class FixedXCropYImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ImageView(context, attrs, defStyleAttr) {

    private val drawableRects = RectF(0f, 0f, 0f, 0f)
    private val viewRects = RectF(0f, 0f, 0f, 0f)
    private val matrix = Matrix()

    init {
        // The MATRIX scale type makes the view draw with the imageMatrix assigned in onMeasure
        // instead of using its own fitting rules.
        scaleType = ScaleType.MATRIX
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // Without a drawable, the previous matrix stays in place.
        val d = drawable ?: return

        val viewWidth = measuredWidth * 1.0f
        val viewHeight = measuredHeight * 1.0f
        val drawableWidth = d.intrinsicWidth * 1.0f
        val drawableHeight = d.intrinsicHeight * 1.0f

        drawableRects.set(0f, 0f, drawableWidth, drawableHeight)
        // The target rectangle spans the full view width and is centred vertically. For example, a
        // 1000x500 view with a 500x400 drawable gives a scale of 2 and a scaled height of 800, so
        // the rectangle runs from -150 to 650 and crops 150 px at each end.
        viewRects.set(
            0f,
            viewHeight / 2f - (drawableHeight * (viewWidth / drawableWidth)) / 2f,
            viewWidth,
            viewHeight / 2f + (drawableHeight * (viewWidth / drawableWidth)) / 2f
        )
        matrix.setRectToRect(drawableRects, viewRects, Matrix.ScaleToFit.CENTER)
        imageMatrix = matrix
        requestLayout()
    }
}
