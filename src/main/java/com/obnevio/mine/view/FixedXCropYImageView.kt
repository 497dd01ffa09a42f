/*
 * Scales a drawable so its width fills the view and centers it vertically, so the view bounds crop
 * any extra height. Each measure pass rebuilds the image matrix from the measured size and the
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

class FixedXCropYImageView : AppCompatImageView {

    private val imageRect = RectF()
    private val viewRect = RectF()
    private val matrix = Matrix()

    // Scales the image to the view width and centers it vertically, cropping what does not fit.
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val drawable = drawable ?: return
        val viewWidth = measuredWidth.toFloat()
        val viewHeight = measuredHeight.toFloat()
        val drawableWidth = drawable.intrinsicWidth.toFloat()
        val drawableHeight = drawable.intrinsicHeight.toFloat()
        imageRect.set(0f, 0f, drawableWidth, drawableHeight)
        val scale = viewWidth / drawableWidth
        // Example: a 540x400 drawable in a 1080x600 view gives scale 2 and a target from top -100
        // to bottom 700, so 100 px is cut from each edge.
        viewRect.set(0f, viewHeight / 2 - drawableHeight * scale / 2, viewWidth, viewHeight / 2 + drawableHeight * scale / 2)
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
