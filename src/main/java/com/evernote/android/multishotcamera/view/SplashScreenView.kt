/*
 * Shows a full-screen cover over the camera preview and fades it out once the camera delivers a
 * picture. When attached, it starts hidden and listens to the shared CameraController. If the host
 * activity is a BaseCameraActivity with an adapter, it also listens to that adapter's first-frame
 * events. It registers VisibilityHelper with the Application to follow the host activity's resume
 * state. The splash hides on the first frame, or on preview start when no adapter was found, and
 * is shown again 500 ms after the preview stops if splashViewEnable is set. Detaching unregisters
 * the same three listeners.
 */
package com.evernote.android.multishotcamera.view

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.ContextWrapper
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.RelativeLayout
import com.evernote.android.camera.CameraController
import com.evernote.android.camera.CameraListener
import com.evernote.android.multishotcamera.R
import com.evernote.android.multishotcamera.magic.BaseCameraActivity
import com.evernote.android.multishotcamera.ui.CameraAdapter
import com.evernote.android.multishotcamera.util.AnimatorCompat
import app.logging.LogForest

class SplashScreenView : RelativeLayout {
    private var mActivity: Activity? = null
    private var mHandler: Handler? = null
    private var mMultiWindowHintView: View? = null

    /**
     * Tracks whether the host activity is resumed; it is registered with the Application only
     * between attach and detach.
     */
    private lateinit var mVisibilityHelper: VisibilityHelper


    /**
     * When true, a preview stop schedules the splash to reappear; when false, a stop leaves the
     * splash as it is.
     */
    var splashViewEnable = false

    /**
     * Holds the host's adapter only when the host is a BaseCameraActivity; whether it is null
     * decides if preview start or the first frame hides the splash.
     */
    private var mCameraAdapter: CameraAdapter? = null
    private var mCameraHolder: CameraController? = null

    /**
     * Fades the splash out once the adapter reports its first frame.
     */
    private val mFirstFrameListener = CameraAdapter.FirstFrameListener {
        hide(true)
    }

    /**
     * Posted with a delay by the preview-stop callback and removed by every hide call, so a hide
     * within the delay cancels the pending reappearance.
     */
    private val mShowRunnable = Runnable {
        show(false, null)
    }

    private val mLifecycleListener: CameraListener = object : CameraListener.CameraListenerAdapter() {

        override fun onCameraPreviewStartedUi() {
            val logger = LogForest
            if (logger.isLoggable(Log.INFO, null)) {
                logger.log(Log.INFO, null, null, "onCameraPreviewStopped hide")
            }
            // With an adapter present, hiding is left to the first-frame listener instead.
            if (mCameraAdapter == null) {
                hide(true)
            }
        }

        override fun onCameraPreviewStopped() {
            val logger = LogForest
            if (logger.isLoggable(Log.INFO, null)) {
                logger.log(Log.INFO, null, null, "onCameraPreviewStopped splashViewEnable:$splashViewEnable")
            }
            if (splashViewEnable) {
                // Example: if the preview stops at t=0, the splash shows at t=500 ms unless hide
                // runs first and removes the runnable. The handler is null in edit mode, which
                // skips this.
                mHandler?.postDelayed(mShowRunnable, 500L)
            }
        }
    }

    constructor(context: Context) : super(context) {
        initView(context, null, 0, 0)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context, attrs, 0, 0)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView(context, attrs, defStyleAttr, 0)
    }

    private fun addFirstFrameListener() {
        if (mActivity is BaseCameraActivity) {
            mCameraAdapter = (mActivity as BaseCameraActivity).cameraAdapter
            if (mCameraAdapter != null) {
                mCameraAdapter!!.addFirstFrameListener(mFirstFrameListener)
            }
        }
    }

    private fun initView(context: Context, attrs: AttributeSet?, defStyle: Int, defStyleRes: Int) {
        // The Activity is looked up through any context wrappers; it stays null when there is none.
        mActivity = findActivity(context)
        mVisibilityHelper = VisibilityHelper()
        // In the layout editor no camera or handler is set up, so those fields stay null and the
        // null checks elsewhere skip them.
        if (!isInEditMode) {
            mCameraHolder = CameraController.getInstance()
            // A closed camera starts the view transparent, so a later show fades it in from 0;
            // otherwise it starts opaque.
            alpha = if (mCameraHolder != null && mCameraHolder!!.isCameraClosed) {
                0f
            } else {
                1f
            }
            // A main-looper handler makes the delayed show run on the UI thread, whatever thread
            // the preview-stop callback comes from.
            mHandler = Handler(Looper.getMainLooper())
        }
    }

    private fun findActivity(context: Context): Activity? {
        var current: Context? = context
        while (current is ContextWrapper) {
            if (current is Activity) {
                return current
            }
            current = current.baseContext
        }
        return null
    }

    fun show(animate: Boolean, action: AnimatorCompat.EndAction?) {
        // The hint is updated on every call, even when the splash is already fully shown.
        showMultiWindowHint()

        // If the view is already visible at full alpha, nothing changes and action is not run.
        if (visibility != View.VISIBLE || alpha != 1f) {
            // A finishing activity leaves the splash untouched, and action is never run.
            if (mActivity != null && mActivity!!.isFinishing) {
                return
            }

            if (animate) {
                AnimatorCompat.from(this)
                        .withLayer()
                        .alpha(1f)
                        .setInterpolator(AccelerateDecelerateInterpolator())
                        .setDuration(DURATION)
                        .withEndAction(action)
            } else {
                alpha = 1f
                if (action != null) {
                    action.run(false)
                }
            }
            // Set right after the fade starts, so the view is visible while alpha rises.
            visibility = View.VISIBLE
        }
    }

    fun hide(animate: Boolean) {
        // Cancels any delayed show first, even when the view is already gone.
        mHandler?.removeCallbacks(mShowRunnable)
        // While an animated hide is still running, visibility is not yet GONE, so another call
        // starts a new fade.
        if (visibility != View.GONE) {
            if (animate) {
                AnimatorCompat.from(this)
                        .withLayer()
                        .alpha(0f)
                        .setInterpolator(AccelerateDecelerateInterpolator())
                        .setDuration(DURATION)
                        .withEndAction {
                            // The view becomes GONE only after the fade finishes, so the fade
                            // itself stays visible.
                            visibility = View.GONE
                        }
            } else {
                alpha = 0f
                visibility = View.GONE
            }
        }
    }

    private fun showMultiWindowHint() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The hint appears only on Android N and later, while the host is not resumed and is
            // in multi-window mode.
            if (!mVisibilityHelper.mResumed && mActivity?.isInMultiWindowMode == true) {
                AnimatorCompat.visibility(mMultiWindowHintView, View.VISIBLE)
                return
            }
        }

        // Every other case, including older versions and a null activity, hides the hint with
        // INVISIBLE.
        AnimatorCompat.visibility(mMultiWindowHintView, View.INVISIBLE)
    }

    override fun onDetachedFromWindow() {
        if (mActivity != null) {
            val app = mActivity!!.application
            app?.unregisterActivityLifecycleCallbacks(mVisibilityHelper)
        }
        if (mCameraAdapter != null) {
            mCameraAdapter!!.removeFirstFrameListener(mFirstFrameListener)
        }
        if (mCameraHolder != null) {
            mCameraHolder!!.removeListener(mLifecycleListener)
        }
        super.onDetachedFromWindow()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Each attachment starts hidden without animation, whatever alpha initView chose.
        hide(false)
        if (mCameraHolder != null) {
            mCameraHolder!!.addListener(mLifecycleListener)
        }
        // Also called from onActivityStarted, which picks up an adapter that was null here.
        addFirstFrameListener()

        if (mActivity != null) {
            val app = mActivity!!.application
            // Callbacks arrive for every activity of the app, and VisibilityHelper compares each
            // one with mActivity.
            app?.registerActivityLifecycleCallbacks(mVisibilityHelper)
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Null when the inflated children have no view with this id.
        mMultiWindowHintView = findViewById(R.id.amsc_splash_multi_window_hint)
    }

    inner class VisibilityHelper :
            Application.ActivityLifecycleCallbacks {
        /**
         * True between the host activity's resume and pause; read by showMultiWindowHint.
         */
        var mResumed = false
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

        override fun onActivityStarted(activity: Activity) {
            if (activity == mActivity) {
                addFirstFrameListener()
            }
        }

        override fun onActivityResumed(activity: Activity) {
            if (activity == mActivity) {
                mResumed = true
                showMultiWindowHint()
            }
        }

        override fun onActivityPaused(activity: Activity) {
            if (activity == mActivity) {
                mResumed = false
                showMultiWindowHint()
            }
        }

        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {}

    }

    companion object {
        /**
         * Fade length in milliseconds, used for both show and hide.
         */
        private const val DURATION: Long = 200
    }


}
