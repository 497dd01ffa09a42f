package com.evernote.android.multishotcamera.view

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import app.logging.LogForest

/**
 * Uses an externally set PagerSnapHelper for snapping. This class only reports the snapped
 * position and forwards pinch scale to a listener.
 */
class SnappyRecyclerView : RecyclerView {
    private var mTouchX = 0f
    private var mTouchY = 0f

    private var mPositionChangeListener: PositionChangeListener? = null

    private var mScaleGestureDetector: ScaleGestureDetector? = null

    /**
     * When this is null, currentPosition is always 0 and no position changes are reported.
     */
    var pagerSnapHelper: PagerSnapHelper? = null

    @Suppress("MemberVisibilityCanBePrivate")
    constructor(context: Context) : super(context) {
        setUpDetectors(context, null, 0)
    }

    @Suppress("MemberVisibilityCanBePrivate")
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        setUpDetectors(context, attrs, 0)
    }

    @Suppress("MemberVisibilityCanBePrivate")
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        setUpDetectors(context, attrs, defStyle)
    }

    /**
     * Creates the scale detector.
     *
     * @param context The context to use for the SnappyRecyclerView.
     */
    private fun setUpDetectors(context: Context, attrs: AttributeSet?, defStyle: Int) {
        mScaleGestureDetector = ScaleGestureDetector(context, mScaleGestureListener)
    }

    val currentPosition: Int
        get() {
            // Exceptions from finding the snap view are logged at priority 3 and fall through to
            // 0.
            try {
                pagerSnapHelper?.findSnapView(layoutManager)?.let {
                    return getChildAdapterPosition(it)
                }
            } catch (e: Exception) {
                // 3 is the debug priority
                if (LogForest.isLoggable(Log.DEBUG, null)) {
                    LogForest.log(Log.DEBUG, null, null, "###### SnappingRecyclerView getSelectPosition e = ${e.message}")
                }
            }
            // 0 is also returned when there is no helper or no snap view, so it cannot be told
            // apart from the first item.
            return 0
        }

    /**
     * Set a listener that will be notified any time
     * the snapped position changes.
     *
     * @param listener the listener that will receive notifications.
     */
    fun setPositionChangeListener(listener: PositionChangeListener?) {
        mPositionChangeListener = listener
    }

    /**
     * Abstract class to make implementing PositionChangeListener easier.
     */
    abstract class PositionChangeAdapter : PositionChangeListener {
        override fun onPositionChanged(position: Int) {
            // no-op
        }

        override fun onScroll(previousDistance: Int, centerDistance: Int, nextDistance: Int, position: Int) {
            // no-op
        }

        override fun onScale(position: Int, scale: Float) {
            // no-op
        }
    }

    /**
     * Interface definition for a callback to be invoked when scrolling is occurring.
     */
    interface PositionChangeListener {
        /**
         * Called when the snapped position changes.
         */
        fun onPositionChanged(position: Int)

        fun onScroll(previousDistance: Int, centerDistance: Int, nextDistance: Int, position: Int)

        fun onScale(position: Int, scale: Float)
    }

    private val mScaleGestureListener = object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector?): Boolean {
            if (null != detector) {
                // Collect a reference to the view at the point where the user
                // first started the gesture. If there was a child at that location
                // and it wasn't the last one pass-through the value of the position
                var position = -1
                val startingView = findChildViewUnder(mTouchX, mTouchY)
                if (null != startingView) {
                    val tempPosition = getChildAdapterPosition(startingView)
                    // The last adapter item, or any item when there is no adapter, reports -1.
                    if (tempPosition < ((adapter?.itemCount) ?: 0) - 1) {
                        position = tempPosition
                    }
                }
                // The scale factor reported to the listener stays within 0.5 to 5.0.
                val factor = Math.max(0.5f, Math.min(detector.scaleFactor, 5.0f))
                mPositionChangeListener?.onScale(position, factor)
            }
            return true
        }
    }

    //------画面滑走停止事件
    override fun onScrollStateChanged(state: Int) {
        super.onScrollStateChanged(state)
        when (state) {
            SCROLL_STATE_IDLE -> {
                // This fires on every idle state, even when the snapped position did not change.
                // getChildAdapterPosition can return RecyclerView.NO_POSITION here.
                pagerSnapHelper?.findSnapView(layoutManager)?.let {
                    val currentPosition = getChildAdapterPosition(it)

                    if (LogForest.isLoggable(Log.DEBUG, null)) {
                        LogForest.log(Log.DEBUG, null, null, "###### SnappingRecyclerView onScrollStateChanged currentPosition = $currentPosition")
                    }

                    mPositionChangeListener?.onPositionChanged(currentPosition)

                }

            }
        }
    }


    //------画面上に指で触れている間は ScaleGestureDetecter を通過させる
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        val action = event.actionMasked
        // If this is a multitouch event, store the center of it
        // in case we zoom out
        if (action == MotionEvent.ACTION_POINTER_DOWN) {
            mTouchX = event.x + 0.5f
            mTouchY = event.y + 0.5f
        }
        if (null != mScaleGestureDetector) {
            // The scale detector never consumes the event, so super always runs and scrolling and
            // snapping continue during a pinch.
            mScaleGestureDetector!!.onTouchEvent(event)
        }

        return super.dispatchTouchEvent(event)
    }

}
