/*
 * Displays an SVG from a raw resource named by the amsc_rawSvgResId attribute or by
 * setRawResourceId, drawing it through SvgUtil. The id is read once at construction and defaults
 * to -1. Loading happens when the view gets a size with either side positive, or when a new id is
 * set, and only ids above zero are loaded.
 */
package com.evernote.android.multishotcamera.view

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.widget.ImageView
import com.evernote.android.multishotcamera.R
import com.evernote.android.multishotcamera.util.SvgUtil

class SvgImageView : ImageView {

    private var mRawResourceId = 0

    constructor(context: Context) : super(context) {
        initView(context, null, 0, 0)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context, attrs, 0, 0)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        initView(context, attrs, defStyle, 0)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int, defStyleRes: Int) : super(context, attrs, defStyle, defStyleRes) {
        initView(context, attrs, defStyle, defStyleRes)
    }

    private fun initView(context: Context, attrs: AttributeSet?, defStyle: Int, defStyleRes: Int) {
        // Views created in code have no attributes, so the id is -1 and nothing loads until
        // setRawResourceId is called.
        if (attrs == null) {
            mRawResourceId = -1
            return
        }
        var arr: TypedArray? = null
        try {
            arr = context.obtainStyledAttributes(attrs, R.styleable.amsc_SvgImageView)
            mRawResourceId = arr.getResourceId(R.styleable.amsc_SvgImageView_amsc_rawSvgResId, -1)
        } finally {
            // Recycled in finally, so the TypedArray is returned even if reading throws.
            arr?.recycle()
        }
    }

    private fun loadSvg() {
        if (mRawResourceId > 0) {
            SvgUtil.setSvgImage(this, mRawResourceId)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        // Loads once either dimension is positive, so 100x0 still loads while 0x0 does not.
        if (w > 0 || h > 0) {
            loadSvg()
        }
    }

    fun setRawResourceId(resId: Int) {
        // Loads right away, whatever the current size; a value of 0 or below is stored but draws
        // nothing new.
        mRawResourceId = resId
        loadSvg()
    }
}
