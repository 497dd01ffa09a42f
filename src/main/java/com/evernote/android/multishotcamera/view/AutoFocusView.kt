/*
 * Draws one stroked circle as a tap-to-focus indicator. onTouch records the point and grows the
 * circle in white from 0 to the maximum radius. onFocus then shrinks it to the minimum radius,
 * tints it with the success or error colour, and fades the whole view out after one second. The
 * animators reach radius and colour by property name through the getter and setter pairs, and each
 * setter invalidates so onDraw repaints. Both entry points repost themselves to the main thread
 * when called elsewhere, and each first cancels the running animators so the newest call takes
 * over.
 */
package com.evernote.android.multishotcamera.view

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.DecelerateInterpolator
import androidx.annotation.Keep
import androidx.core.content.ContextCompat
import com.evernote.android.multishotcamera.R
import com.evernote.android.multishotcamera.util.ViewUtil
import app.scan.getThemeColor

class AutoFocusView : View {

    private var mPaint: Paint? = null
    /**
     * A value of 0 means nothing is drawn.
     */
    private var mRadius: Float = 0f
    private var mDefaultColor: Int = 0
    private var mErrorColor: Int = 0
    private var mSuccessColor: Int = 0
    private var mHandler: Handler? = null
    /**
     * Set by onTouch and reused while onFocus animates, so the circle stays at the touched point.
     */
    private var mCenterX: Float = 0f
    private var mCenterY: Float = 0f
    private var mMaxRadius: Float = 0f
    private var mMinRadius: Float = 0f
    private var mRadiusAnimator: ObjectAnimator? = null
    private var mColorAnimator: ObjectAnimator? = null
    private var mAlphaAnimator: ObjectAnimator? = null

    constructor(context: Context): super(context) {
        setUp(context, null, 0 ,0)
    }

    constructor(context: Context,attrs: AttributeSet?): super(context, attrs) {
        setUp(context, attrs, 0 ,0)
    }

    constructor(context: Context,attrs: AttributeSet?,defStyleAttr: Int): super(context,attrs,defStyleAttr) {
        setUp(context, attrs, defStyleAttr ,0)
    }

    private fun cancelAnimators() {
        mRadiusAnimator?.cancel()
        mColorAnimator?.cancel()
        mAlphaAnimator?.cancel()
    }

    private fun setUp(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) {
        mHandler = Handler(Looper.getMainLooper())
        mDefaultColor = Color.WHITE
        mErrorColor = ContextCompat.getColor(context,android.R.color.holo_red_light)
        mSuccessColor = context.getThemeColor(R.attr.accentGreen)
        mPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
        }
        mPaint?.style = Paint.Style.STROKE
        mPaint?.strokeWidth = ViewUtil.dpToPixels(context,1.5f).toFloat()
        mMinRadius = ViewUtil.dpToPixels(context, 40.0f).toFloat()
        mMaxRadius = ViewUtil.dpToPixels(context, 60.0f).toFloat()
    }

    @Keep
    fun getColor(): Int {
        return mPaint!!.color
    }

    @Keep
    fun setColor(value: Int) {
        mPaint?.color = value
        invalidate()
    }

    @Keep
    fun getRadius(): Float {
        return mRadius
    }

    @Keep
    fun setRadius(value: Float) {
        mRadius = value
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        if (mRadius > 0.0f) {
            if (this.mPaint != null) {
                canvas.drawCircle(mCenterX, mCenterY, mRadius, mPaint!!)
            }
        }
    }

    fun onFocus(focused: Boolean) {
        // The Handler is bound to the main looper in setUp, so the reposted call runs on the UI
        // thread where the animators must start.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mHandler!!.post { this.onFocus(focused) }
        } else {
            cancelAnimators()
            // With a single value, the animation starts from the current radius read through
            // getRadius and ends at the minimum radius.
            this.mRadiusAnimator = ObjectAnimator.ofFloat(this, "radius", mMinRadius)
            this.mRadiusAnimator?.setDuration(200)
            this.mRadiusAnimator?.setInterpolator(AccelerateDecelerateInterpolator())
            this.mRadiusAnimator?.start()

            // Interpolates in ARGB from the paint's current colour to green-accent on success or
            // red on failure.
            this.mColorAnimator = ObjectAnimator.ofArgb(this, "color", if (focused) this.mSuccessColor else this.mErrorColor)
            this.mColorAnimator?.setDuration(200)
            this.mColorAnimator?.setInterpolator(AccelerateDecelerateInterpolator())
            this.mColorAnimator?.start()

            // Animates the view's own alpha; the 1000 ms delay keeps the result visible before the
            // 150 ms fade.
            this.mAlphaAnimator = ObjectAnimator.ofFloat(this, "alpha", 0.0f)
            this.mAlphaAnimator?.setDuration(150)
            this.mAlphaAnimator?.setInterpolator(AccelerateDecelerateInterpolator())
            this.mAlphaAnimator?.setStartDelay(1000)
            this.mAlphaAnimator?.start()
        }
    }

    fun onTouch(x: Float, y: Float) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mHandler!!.post { this.onTouch(x, y) }
        } else {
            mCenterX = x
            mCenterY = y
            cancelAnimators()
            this.mRadiusAnimator = ObjectAnimator.ofFloat(this, "radius", 0.0F, mMaxRadius)
            this.mRadiusAnimator?.setDuration(1500)
            this.mRadiusAnimator?.setInterpolator(DecelerateInterpolator(3.0f))
            this.mRadiusAnimator?.start()
            // A cancelled fade or tint leaves its last value in place, so colour and alpha are
            // reset here for the new touch.
            setColor(mDefaultColor)
            alpha = 1.0f
        }
    }

}
