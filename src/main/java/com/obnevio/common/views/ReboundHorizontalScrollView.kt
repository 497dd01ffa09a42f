/*
 * Damps horizontal scroll steps and allows up to MAX_OVERSCROLL pixels past either edge, which
 * gives a rubber-band feel. Vertical values pass through unchanged.
 */
package com.obnevio.common.views

import android.content.Context
import android.util.AttributeSet
import android.widget.HorizontalScrollView

class ReboundHorizontalScrollView : HorizontalScrollView {
    constructor(context: Context) : super(context) {}
    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet) {}
    constructor(context: Context, attributeSet: AttributeSet?, defStyle: Int) : super(context, attributeSet, defStyle) {}
    private val MAX_OVERSCROLL = 100
    /**
     * Example with reboundFactor 0.7: deltaX 20 becomes 14, and -3 becomes -2 because toInt
     * truncates toward zero. A delta landing exactly on 0 or on scrollRangeX passes through whole.
     * The caller's maxOverScrollX is replaced by 100.
     */
    override fun overScrollBy(deltaX: Int, deltaY: Int, scrollX: Int, scrollY: Int, scrollRangeX: Int, scrollRangeY: Int, maxOverScrollX: Int, maxOverScrollY: Int, isTouchEvent: Boolean): Boolean {
        // Damp the scroll delta unless it lands exactly on either edge
        val new_deltaX = ((deltaX * reboundFactor ).toInt())
        return super.overScrollBy(if (scrollX + deltaX == 0 || scrollX - scrollRangeX + deltaX == 0) deltaX else new_deltaX, deltaY,
                scrollX, scrollY, scrollRangeX, scrollRangeY, MAX_OVERSCROLL, maxOverScrollY, isTouchEvent);
    }

    private val reboundFactor = 0.7f
}
