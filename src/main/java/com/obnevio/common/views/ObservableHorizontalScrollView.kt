/*
 * Reports every horizontal scroll change to one optional listener, so other code can follow this
 * view's position. A later setScrollViewListener call replaces the earlier listener.
 */
package com.obnevio.common.views

import android.content.Context
import android.util.AttributeSet
import android.widget.HorizontalScrollView

class ObservableHorizontalScrollView : HorizontalScrollView {

    private var scrollViewListener: ScrollViewListener? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * The listener runs after super, so the view has already moved and l and t are the new scroll
     * offsets.
     */
    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        if (scrollViewListener != null) {
            scrollViewListener?.onScrolled(this, l, t, oldl, oldt)
        }
    }

    fun setScrollViewListener(scrollViewListener: ScrollViewListener) {
        this.scrollViewListener = scrollViewListener
    }

    interface ScrollViewListener {
        fun onScrolled(scrollView: ObservableHorizontalScrollView, x: Int, y: Int, oldX: Int, oldY: Int)
    }
}
