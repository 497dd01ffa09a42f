/*
 * Shows two child views side by side as tabs and draws a green indicator bar along the bottom edge
 * that slides and resizes between them. progress runs from 0 at the left tab to 1 at the right
 * tab; onDraw interpolates the bar's position and width from the children's widths and margins.
 * setSelectedIndex animates progress through an ObjectAnimator and notifies the listener. The
 * layout expects at least two children, and their click listeners are attached lazily when
 * leftView or rightView is first read, which happens in onDraw.
 */
package com.evernote.android.collect.view

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import androidx.annotation.Keep
import androidx.core.content.ContextCompat
import com.evernote.android.collect.R

class ModeSwitcherLayout : LinearLayout {

    private val paint = Paint().apply {
        color = ContextCompat.getColor(context, R.color.accent_green_light)
        isAntiAlias = true
    }
    private val leftView: View by lazy(LazyThreadSafetyMode.NONE) {
        getChildAt(0).also { it.setOnClickListener { setSelectedIndex(0) } }
    }

    private val rightView: View by lazy(LazyThreadSafetyMode.NONE) {
        getChildAt(1).also { it.setOnClickListener { setSelectedIndex(1) } }
    }

    private val indicatorHeight: Float by lazy(LazyThreadSafetyMode.NONE) {
        TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 2f,
            resources.displayMetrics
        )
    }
    /**
     * This is the right tab's left edge. With a left width of 100 and margins of 8 on each side,
     * it is 100 + 8 + 8 + 8 = 124.
     */
    private val targetX: Float
        get() {
            val left = leftView
            val right = rightView
            val leftLayoutParams = left.layoutParams as MarginLayoutParams
            val rightLayoutParams = right.layoutParams as MarginLayoutParams

            return (left.width + leftLayoutParams.leftMargin +
                    leftLayoutParams.rightMargin + rightLayoutParams.leftMargin).toFloat()
        }
    private val leftMargin: Float
        get() = (leftView.layoutParams as MarginLayoutParams).leftMargin.toFloat()
    /**
     * ObjectAnimator finds these accessors by the name "progress" through reflection, so they are
     * kept under that name.
     */
    @get:Keep
    @set:Keep
    var progress: Float = 0f
        set(value) {
            // Skipping equal values avoids redundant redraws on every animation frame.
            if (value != field) {
                field = value
                invalidate()
            }
        }
    var leftViewEnabled: Boolean = true
    var tabSelectedListener: TabSelectedListener? = null

    private var selectedIndex: Int = 0
    private var animator: ObjectAnimator? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    init {
        setWillNotDraw(false)
        orientation = HORIZONTAL
    }

    override fun onDraw(canvas: Canvas) {
        val lm = leftMargin
        // At progress 0.5, with leftMargin 8, targetX 124, left width 100 and right width 80: left
        // = 8 + 116 × 0.5 = 66, and right = 66 + 100 − 20 × 0.5 = 156.
        val left = lm + (targetX - lm) * progress
        val right = left + leftView.width + (rightView.width - leftView.width) * progress
        canvas.drawRect(
            left, height - indicatorHeight,
            right, height.toFloat(), paint
        )
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    fun setSelectedIndex(index: Int) {
        // When leftViewEnabled is false, every selection is ignored, including the listener
        // callback.
        if (selectedIndex != index && leftViewEnabled) {
            selectedIndex = index
            val target = if (index == 0) 0f else 1f
            // The duration scales with the remaining distance: moving from 0.25 to 1 takes 300 ×
            // 0.75 = 225 ms, and any running animation is cancelled first.
            val progressDiff = Math.abs(target - progress)
            animator?.cancel()
            animator = ObjectAnimator.ofFloat(this, "progress", target).apply {
                duration = (300L * progressDiff).toLong()
                interpolator = Interpolators.standard()
                start()
            }
            // The listener is told right away, before the indicator has finished moving.
            tabSelectedListener?.onTabSelected(index)
        }
    }

    interface TabSelectedListener {
        fun onTabSelected(index: Int)
    }
}
