/*
 * A ViewPager that only lets leftward drags page and takes its height from its tallest child. Both
 * touch paths run each event through isSwipeGesture, then the swipeEnabled flag, then the
 * ViewPager handler. The flag is read at that moment, so a change takes effect on the next event.
 * onMeasure measures every child first and then fixes the pager to one exact height.
 */
package com.evernote.ui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.View
import androidx.viewpager.widget.ViewPager
import app.logging.LogForest

class LeftSwipeViewPager : ViewPager {
    private var swipeEnabled = true
    /**
     * X of the last ACTION_DOWN; every later move is compared against it.
     */
    private var downX = 0f

    constructor(context: Context) : super(context)

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

    // Returns false while the pointer has moved right of where it went down, so only left swipes pass.
    private fun isSwipeGesture(event: MotionEvent): Boolean {
        return when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                true
            }
            // Down at x=100 and move to 130 gives 30 > 0, so false; move to 80 gives -20, so true.
            MotionEvent.ACTION_MOVE -> event.x - downX <= 0
            else -> true
        }
    }

    fun isSwipeEnabled() = swipeEnabled

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return try {
            // isSwipeGesture runs first, so downX is recorded even while swiping is disabled. An
            // exception from the ViewPager handler is logged, and the event is not intercepted.
            isSwipeGesture(ev) && swipeEnabled && super.onInterceptTouchEvent(ev)
        } catch (e: Exception) {
            if (LogForest.isLoggable(Log.ERROR, null)) {
                LogForest.log(Log.ERROR, null, null, "LeftSwipeViewPager onInterceptTouchEvent e = ${e.message}")
            }
            false
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var minimumHeight = minimumHeight
        val childCount = childCount

        for (index in 0 until childCount) {
            val view = getChildAt(index)
            // Mode 0 is UNSPECIFIED, so each child reports its natural height.
            view.measure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(0, 0))
            val childHeight = view.measuredHeight
            if (minimumHeight < childHeight) {
                minimumHeight = childHeight
            }
        }

        // The height is the larger of the tallest child and the view's minimumHeight, forced with
        // EXACTLY.
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(minimumHeight, View.MeasureSpec.EXACTLY))
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return isSwipeGesture(ev) && swipeEnabled && super.onTouchEvent(ev)
    }

    fun setSwipeEnabled(enabled: Boolean) {
        swipeEnabled = enabled
    }
}
