/*
 * Draws an indeterminate spinning circular arc inside a View and runs its animation only while the
 * view is visible and not fully transparent. MaterialProgressBar owns a CircularProgressDrawable
 * and registers itself as the drawable's callback, so each invalidateSelf call redraws the view.
 * The view passes its size to the drawable as bounds and paints it after its own content.
 * Visibility, alpha and attach changes go through checkStart, while detaching stops the drawable
 * directly. Inside the drawable, two ObjectAnimators drive a rotation angle and a sweep length,
 * and each sweep cycle flips the arc between growing and shrinking.
 */
package com.evernote.android.multishotcamera.view

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.Property
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator

import com.evernote.android.multishotcamera.R
import com.evernote.android.multishotcamera.util.ViewUtil

import kotlin.math.min

class MaterialProgressBar : View {

    /**
     * Null until initAttributes assigns it, and every use guards against null.
     */
    private var mDrawable: CircularProgressDrawable? = null

    /**
     * Preferred width and height in pixels, which is 48dp converted for the display density;
     * onMeasure reads it.
     */
    private var mMinSize: Int = 0

    constructor(context: Context) : super(context) {
        initAttributes(context, null, 0, 0)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initAttributes(context, attrs, 0, 0)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initAttributes(context, attrs, defStyleAttr, 0)
    }

    /**
     * Reads only this view's own visibility, not that of its parents. Both start and stop return
     * early when the drawable is already in that state, so repeated calls do nothing extra.
     */
    private fun checkStart() {
        val drawable = mDrawable ?: return
        if (visibility == View.VISIBLE && alpha > 0.0f) {
            drawable.start()
        } else {
            drawable.stop()
        }
    }

    /**
     * The TypedArray is recycled in finally, so it is released even if reading the color throws.
     * Without attrs, the default color is used.
     */
    private fun initAttributes(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) {
        var color = Color.parseColor("#00A82D")
        if (attrs != null) {
            context.obtainStyledAttributes(attrs, R.styleable.amsc_MaterialProgressBar, defStyleAttr, defStyleRes).apply {
                try {
                    color = getColor(R.styleable.amsc_MaterialProgressBar_amsc_color, color)
                } finally {
                    recycle()
                }
            }
        }

        // The callback and verifyDrawable together let the drawable's invalidateSelf redraw this
        // view.
        mDrawable = CircularProgressDrawable(color).also {
            it.callback = this
        }
        // Starts the spinner at once if the new view is already visible and opaque.
        checkStart()

        mMinSize = ViewUtil.dpToPixels(getContext(), 48f)
    }

    /**
     * The arc is painted over whatever the base View draws, such as a background.
     */
    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        mDrawable?.draw(canvas)
    }

    /**
     * Asks for 48dp on each axis. resolveSizeAndState honours an EXACTLY spec, caps the request at
     * an AT_MOST limit, and uses 48dp when the spec is UNSPECIFIED. The two axes are resolved
     * separately, so the view can end up non-square, and the drawable then fits its circle to the
     * smaller side.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = resolveSizeAndState(mMinSize, widthMeasureSpec, 0)
        val height = resolveSizeAndState(mMinSize, heightMeasureSpec, 0)
        setMeasuredDimension(width, height)
    }

    override fun onSetAlpha(alpha: Int): Boolean {
        checkStart()
        return super.onSetAlpha(alpha)
    }

    /**
     * The drawable covers the whole view; onBoundsChange turns this size into a stroke width and
     * an arc rectangle.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        mDrawable?.setBounds(0, 0, w, h)
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        checkStart()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        checkStart()
    }

    /**
     * Cancels the infinite animators so they stop updating a view that is leaving the window.
     */
    override fun onDetachedFromWindow() {
        mDrawable?.stop()
        super.onDetachedFromWindow()
    }

    override fun setAlpha(alpha: Float) {
        super.setAlpha(alpha)
        checkStart()
    }

    override fun verifyDrawable(who: Drawable): Boolean {
        return who == mDrawable || super.verifyDrawable(who)
    }

    class CircularProgressDrawable(color: Int) : Drawable(), Animatable {

        companion object {

            private val ANGLE_INTERPOLATOR: Interpolator = LinearInterpolator()

            private val SWEEP_INTERPOLATOR: Interpolator = DecelerateInterpolator()

            private const val ANGLE_ANIMATOR_DURATION = 2300

            private const val SWEEP_ANIMATOR_DURATION = 800

            /**
             * Shortest arc in degrees, so a visible segment remains at both ends of each grow or
             * shrink phase.
             */
            private const val MIN_SWEEP_ANGLE = 30

        }

        private val mPaint = Paint()

        private val mBounds = RectF()

        private var mObjectAnimatorAngle: ObjectAnimator? = null

        private var mObjectAnimatorSweep: ObjectAnimator? = null

        /**
         * True while the arc grows from a fixed tail, false while it shrinks toward a fixed head.
         * The flag flips on every repeat of the sweep animator.
         */
        private var mModeAppearing: Boolean = false

        /**
         * Tracks start and stop calls only; the animators' own state is never consulted.
         */
        private var mRunning: Boolean = false

        /**
         * Backward shift in degrees applied to the start angle. It grows by 60 each time appearing
         * mode begins and is kept below 360 by the modulo.
         */
        private var mCurrentGlobalAngleOffset: Float = 0.0f

        /**
         * Lets ObjectAnimator write currentGlobalAngle through its setter, so every animation
         * frame also triggers a redraw.
         */
        private val mAngleProperty = object : Property<CircularProgressDrawable, Float>(Float::class.java, "angle") {

            override fun get(drawable: CircularProgressDrawable): Float {
                return drawable.currentGlobalAngle
            }

            override fun set(drawable: CircularProgressDrawable, value: Float) {
                drawable.currentGlobalAngle = value
            }

        }

        private val mSweepProperty = object : Property<CircularProgressDrawable, Float>(Float::class.java, "arc") {

            override fun get(drawable: CircularProgressDrawable): Float {
                return drawable.currentSweepAngle
            }

            override fun set(drawable: CircularProgressDrawable, value: Float) {
                drawable.currentSweepAngle = value
            }

        }

        // Runs after the properties above so the animators get non-null targets
        init {
            // The stroke style draws only the arc outline; its width is set later in
            // onBoundsChange.
            mPaint.apply {
                isAntiAlias = true
                style = Paint.Style.STROKE
                setColor(color)
            }

            setupAnimations()
        }

        private fun setupAnimations() {
            // With one target value, the animator runs from the angle it reads at start (0 on the
            // first start) to 360. The pace is linear and the animation restarts forever.
            mObjectAnimatorAngle = ObjectAnimator.ofFloat(this, mAngleProperty, 360f).apply {
                interpolator = ANGLE_INTERPOLATOR
                duration = ANGLE_ANIMATOR_DURATION.toLong()
                repeatMode = ObjectAnimator.RESTART
                repeatCount = ObjectAnimator.INFINITE
            }

            // Each 800 ms cycle decelerates the sweep from its start value up to 300 degrees,
            // which is 5/6 of a circle. The listener flips the mode on every repeat.
            mObjectAnimatorSweep = ObjectAnimator.ofFloat(this, mSweepProperty, (360f * 5 / 6)).apply {
                interpolator = SWEEP_INTERPOLATOR
                duration = SWEEP_ANIMATOR_DURATION.toLong()
                repeatMode = ObjectAnimator.RESTART
                repeatCount = ObjectAnimator.INFINITE
                addListener(object : Animator.AnimatorListener {

                    override fun onAnimationRepeat(animation: Animator) {
                        toggleAppearingMode()
                    }

                    override fun onAnimationCancel(animation: Animator) {
                    }

                    override fun onAnimationEnd(animation: Animator) {
                    }

                    override fun onAnimationStart(animation: Animator) {
                    }

                })
            }
        }

        /**
         * Adding 60 keeps the arc from jumping when the mode flips. At the end of a shrink, the
         * 30-degree arc starts at global − offset + 300. The new grow cycle restarts with sweep 0
         * and starts at global − offset', and offset' = offset + 60 (mod 360) lands on the same
         * spot. Sequence from the initial state: 60, 60, 120, 120, and so on.
         */
        private fun toggleAppearingMode() {
            mModeAppearing = !mModeAppearing
            if (mModeAppearing) {
                mCurrentGlobalAngleOffset = (mCurrentGlobalAngleOffset + MIN_SWEEP_ANGLE * 2) % 360
            }
        }

        var currentGlobalAngle: Float = 0.0f
            set(value) {
                field = value
                invalidateSelf()
            }

        var currentSweepAngle: Float = 0.0f
            set(value) {
                field = value
                invalidateSelf()
            }

        /**
         * In appearing mode the arc is sweep + 30 long, so it grows from 30 to 330 degrees from a
         * fixed tail. Otherwise, the start moves forward by sweep and the length is 330 − sweep,
         * so the head stays put while the arc shrinks to 30. Example: global 100, offset 60, sweep
         * 150, disappearing gives start 190 and length 180.
         */
        override fun draw(canvas: Canvas) {
            var startAngle = currentGlobalAngle - mCurrentGlobalAngleOffset
            var sweepAngle = currentSweepAngle

            if (!mModeAppearing) {
                startAngle += sweepAngle
                sweepAngle = 360 - sweepAngle - MIN_SWEEP_ANGLE
            } else {
                sweepAngle += MIN_SWEEP_ANGLE
            }

            canvas.drawArc(mBounds, startAngle, sweepAngle, false, mPaint)
        }

        override fun isRunning(): Boolean {
            return mRunning
        }

        /**
         * The stroke is one twelfth of the width, truncated by integer division. The arc rectangle
         * is the largest centred square, inset by half the stroke plus 0.5 so the stroke is not
         * clipped. Example: 120×96 bounds give stroke 10, radius 48, inset 5.5 and an 85-pixel
         * square.
         */
        override fun onBoundsChange(bounds: Rect) {
            super.onBoundsChange(bounds)

            val strokeWidth = bounds.width() / 12
            mPaint.strokeWidth = strokeWidth.toFloat()

            val radius = min(bounds.width(), bounds.height()) / 2
            val centerX = bounds.exactCenterX()
            val centerY = bounds.exactCenterY()

            val inset: Float = (strokeWidth / 2f) + .5f
            mBounds.left = centerX - radius + inset
            mBounds.right = centerX + radius - inset
            mBounds.top = centerY - radius + inset
            mBounds.bottom = centerY + radius - inset
        }

        /**
         * Alpha and color filter only change the paint and do not invalidate, so they show on the
         * next draw.
         */
        override fun setAlpha(alpha: Int) {
            mPaint.alpha = alpha
        }

        override fun setColorFilter(colorFilter: ColorFilter?) {
            mPaint.colorFilter = colorFilter
        }

        /**
         * The mRunning guard keeps a second start from restarting the animators mid-cycle.
         */
        override fun start() {
            if (isRunning) {
                return
            }

            mRunning = true
            mObjectAnimatorAngle?.start()
            mObjectAnimatorSweep?.start()
            invalidateSelf()
        }

        /**
         * cancel leaves the angle and sweep at their last values, so the final frame stays drawn
         * until the next start.
         */
        override fun stop() {
            if (!isRunning) {
                return
            }

            mRunning = false
            mObjectAnimatorAngle?.cancel()
            mObjectAnimatorSweep?.cancel()
            invalidateSelf()
        }

        override fun getOpacity(): Int {
            return PixelFormat.TRANSPARENT
        }

    }

}
