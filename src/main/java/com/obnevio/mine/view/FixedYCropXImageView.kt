/*
 * Scales a drawable so its height fills the view and centers it horizontally, so the view bounds
 * crop any extra width. Each measure pass rebuilds the image matrix from the measured size and the
 * drawable's intrinsic size. The constructors set the MATRIX scale type, so that matrix is what
 * gets drawn.
 */
package com.obnevio.mine.view

import android.content.Context
import android.graphics.Matrix
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView

class FixedYCropXImageView : AppCompatImageView {

    private val imageRect = RectF()
    private val viewRect = RectF()
    private val matrix = Matrix()

    // Scales the image to the view height and centers it horizontally, cropping what does not fit.
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val drawable = drawable ?: return
        val viewHeight = measuredHeight.toFloat()
        val viewWidth = measuredWidth.toFloat()
        val drawableWidth = drawable.intrinsicWidth.toFloat()
        val drawableHeight = drawable.intrinsicHeight.toFloat()
        imageRect.set(0f, 0f, drawableWidth, drawableHeight)
        val scale = viewHeight / drawableHeight
        // Example: a 400x540 drawable in a 600x1080 view gives scale 2 and a target from left -100
        // to right 700, so 100 px is cut from each side.
        viewRect.set(viewWidth / 2 - drawableWidth * scale / 2, 0f, viewWidth / 2 + drawableWidth * scale / 2, viewHeight)
        // The target rect keeps the drawable's aspect ratio, so CENTER maps onto it exactly.
        matrix.setRectToRect(imageRect, viewRect, Matrix.ScaleToFit.CENTER)
        this.imageMatrix = matrix
        requestLayout()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
            super(context, attrs, defStyleAttr) {
        scaleType = ImageView.ScaleType.MATRIX
    }


    constructor(context: Context) : this(context, null, 0)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
}
