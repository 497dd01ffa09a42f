/*
 * Keeps the system bars in low-profile mode while its window has focus. Gaining focus dims them at
 * once, and losing focus cancels any pending re-dim. While attached, a visibility listener posts
 * the dimming runnable on a main-looper handler to run three seconds after the visibility becomes
 * anything other than exactly low-profile.
 */
package com.evernote.android.multishotcamera.view

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View

class DimSystemUiView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : View(context, attrs, defStyleAttr) {

    internal val mRunnable: Runnable = object : Runnable {
        override fun run() {
            dimSystemUi()
        }
    }

    internal var mHandler: Handler? = Handler(Looper.getMainLooper())

    // Re-dims the system UI a few seconds after it leaves the low-profile state
    private val mListener = object : View.OnSystemUiVisibilityChangeListener {
        override fun onSystemUiVisibilityChange(visibility: Int) {
            // The comparison is exact, so a visibility value with extra flags set beside
            // low-profile also schedules a re-dim.
            if (visibility != View.SYSTEM_UI_FLAG_LOW_PROFILE && mHandler != null) {
                // Each such change posts another delayed run, and nothing here removes earlier
                // posts.
                mHandler!!.postDelayed(mRunnable, 3000L)
            }
        }
    }

    internal fun dimSystemUi() {
        setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        setOnSystemUiVisibilityChangeListener(mListener)
    }

    override fun onDetachedFromWindow() {
        setOnSystemUiVisibilityChangeListener(null)
        super.onDetachedFromWindow()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Always measures as 0 by 0, so the view takes no space in the layout.
        setMeasuredDimension(0, 0)
    }

    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)
        if (hasWindowFocus) {
            dimSystemUi()
        } else if (mHandler != null) {
            mHandler!!.removeCallbacks(mRunnable)
        }
    }
}
