package com.obnevio.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ScrollView

/**
 * A ScrollView that shrinks its target view (a banner at its top) as the page scrolls over it,
 * and tells the listener when the target is scrolled out of sight (collapse) or back (expand).
 */
class ScaleScrollView : ScrollView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    interface ScrollStatusListener {
        fun onExpand()

        fun onCollapse()
    }

    private var targetView: View? = null

    private var scrollStatusListener: ScrollStatusListener? = null

    private var collapsed = false

    fun setTargetView(view: View?) {
        targetView = view
    }

    fun setScrollStatusListener(listener: ScrollStatusListener?) {
        scrollStatusListener = listener
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        val target = targetView ?: return
        val height = target.height
        if (height <= 0) {
            return
        }
        // Shrinks to at most 80% while the target scrolls away, anchored at its bottom edge.
        val fraction = (t.toFloat() / height).coerceIn(0f, 1f)
        target.pivotX = target.width / 2f
        target.pivotY = height.toFloat()
        target.scaleX = 1f - 0.2f * fraction
        target.scaleY = 1f - 0.2f * fraction
        val nowCollapsed = t >= height
        if (nowCollapsed != collapsed) {
            collapsed = nowCollapsed
            if (nowCollapsed) {
                scrollStatusListener?.onCollapse()
            } else {
                scrollStatusListener?.onExpand()
            }
        }
    }
}
