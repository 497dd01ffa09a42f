/*
 * A LinearLayout that never measures wider than the optional amsc_maxWidth attribute.
 * initAttributes reads the limit once. onMeasure then replaces any larger width spec with an
 * EXACTLY spec at the limit before LinearLayout measures normally.
 */
package com.evernote.android.multishotcamera.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

import com.evernote.android.multishotcamera.R

class MaxWidthLinearLayout : LinearLayout {

    private var mMaxWidth: Int = 0

    constructor(context: Context) : super(context) {
        initAttributes(context, null, 0, 0)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initAttributes(context, attrs, 0, 0)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initAttributes(context, attrs, defStyleAttr, 0)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        initAttributes(context, attrs, defStyleAttr, defStyleRes)
    }

    private fun initAttributes(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) {
        // Int.MAX_VALUE means no limit when the view is built in code or the attribute is absent.
        // getDimension returns pixels, which are truncated to an Int.
        mMaxWidth = Int.MAX_VALUE
        if (attrs == null) {
            return
        }
        context.obtainStyledAttributes(attrs, R.styleable.amsc_MaxWidthLinearLayout).apply {
            try {
                mMaxWidth = getDimension(R.styleable.amsc_MaxWidthLinearLayout_amsc_maxWidth, mMaxWidth.toFloat()).toInt()
            } finally {
                recycle()
            }
        }
    }

    /**
     * Only the spec's size is compared, whatever its mode. Example: a parent offering 800px with a
     * 600px limit measures this layout at exactly 600px, even if the content is narrower. A width
     * within the limit passes through unchanged.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = View.MeasureSpec.getSize(widthMeasureSpec)
        val widthSpec = if (width > mMaxWidth) {
            View.MeasureSpec.makeMeasureSpec(mMaxWidth, View.MeasureSpec.EXACTLY)
        } else {
            widthMeasureSpec
        }
        super.onMeasure(widthSpec, heightMeasureSpec)
    }

}
