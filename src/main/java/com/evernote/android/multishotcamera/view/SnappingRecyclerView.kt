package com.evernote.android.multishotcamera.view

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * Centers the child nearest the middle after the user scrolls, flings or taps, and reports scroll
 * offsets, center changes and pinch scale to one listener. Snapping logic runs only after
 * setSnapEnabled(true).
 */
@Suppress("KDocUnresolvedReference")
class SnappingRecyclerView : RecyclerView {
    private var mScrollState = 0
    private var mUserScrolling = false
    private var mScrolling = false
    private var mLastScrollTime: Long = 0

    private var mTouchX = 0f
    private var mTouchY = 0f
    /**
     * -1 means not yet known. currentPosition then resolves it from the child nearest the center.
     */
    private var mCurrentPosition = -1

    private var mLastCenterView: View? = null

    private var mPositionChangeListener: PositionChangeListener? = null

    private var mGestureDetector: GestureDetector? = null
    private var mScaleGestureDetector: ScaleGestureDetector? = null
    private var mSnapEnabled = false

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
     * Creates the gesture and scale detectors.
     *
     * @param context The context to use for the SnappingRecyclerView.
     */
    private fun setUpDetectors(context: Context, attrs: AttributeSet?, defStyle: Int) {
        mGestureDetector = GestureDetector(context, mGestureListener)
        mScaleGestureDetector = ScaleGestureDetector(context, mScaleGestureListener)
    }

    /**
     * Clamps the fling velocity and damps it with a friction factor.
     */
    override fun fling(velocityX: Int, velocityY: Int): Boolean {
        // Velocity is clamped to ±7000 and then scaled by 0.3, so a fling never exceeds 2100. For
        // example, 10000 becomes 7000 and then 2100, and -9000 becomes -2100.
        val threshold = 7000
        val thresholdedX = max(min(threshold, velocityX), -threshold)
        val thresholdedY = max(min(threshold, velocityY), -threshold)
        val friction = 0.3f
        return super.fling((thresholdedX * friction).toInt(), (thresholdedY * friction).toInt())
    }

    /**
     * Find the child view that is closest to a position.
     *
     * @param touchX The x position to which the child view is compared
     * @return the child view that is closest to the touchX
     */
    private fun getChildClosestToPosition(touchX: Int): View? {
        var target: View? = null
        val childCount = childCount
        if (childCount <= 0) return null
        // Ties keep the earlier child, because only a strictly smaller distance replaces the
        // target.
        var minDistance = Int.MAX_VALUE
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            // The center uses the child's current x, which includes translation, so it follows the
            // child while it scrolls.
            val childCenter = child.x.toInt() + (child.measuredWidth / 2)
            val childDistance = childCenter - touchX
            if (abs(childDistance) < abs(minDistance)) {
                target = child
                minDistance = childDistance
            }
        }
        return target
    }

    /**
     * This is the child whose center is nearest the middle of this view. It is null only when
     * there are no children.
     */
    val centerView: View?
        get() {
            val xCenter = measuredWidth / 2
            return getChildClosestToPosition(xCenter)
        }

    val currentPosition: Int
        get() {
            // Only the -1 state is resolved here. A stored position is returned as-is until
            // updatePosition clears it.
            if (mCurrentPosition == -1) {
                val centerChild = centerView
                if (null != centerChild) {
                    mCurrentPosition = getChildAdapterPosition(centerChild)
                }
            }
            return mCurrentPosition
        }

    /**
     * Get the distance the given child would have to scroll to be in the center of the RecyclerView.
     *
     * @param child the child to use when calculating scroll distance
     * @return the distance that child needs to scroll to be in the center of the screen
     */
    private fun getScrollDistance(child: View): Int {
        val centerChild = child.x.toInt() + (child.measuredWidth / 2)
        val xCenter = measuredWidth / 2
        // A positive value means the child is right of center and the list must scroll right by
        // that much. For example, a child at x=500 with width 200 in an 800-wide view gives 600 -
        // 400 = 200.
        return centerChild - xCenter
    }

    /**
     * Get the view before or after the one currently in the center of the screen
     *
     * @param offsetFromCenter -1 for the view before, 1 for the view after.
     * @return The desired view, or null if there is none.
     */
    private fun getView(offsetFromCenter: Int): View? {
        if (!(offsetFromCenter == 1 || offsetFromCenter == -1)) {
            throw IllegalArgumentException("Only 1 and -1 allowed for now")
        }
        val centerView = centerView ?: return null
        // The quarter width uses integer division before it is added to the float x. With x=100
        // and width 400, the probe is at 0 for the view before and 600 for the view after.
        val distanceToCenter = centerView.measuredWidth

        // Set the position a quarter width outside the left or right edge of the current element
        var testPosition = centerView.x
        testPosition += if (offsetFromCenter < 0) {
            -1 * (distanceToCenter / 4)
        } else {
            distanceToCenter + distanceToCenter / 4
        }
        val result = getChildClosestToPosition(testPosition.toInt())
        // If the probe lands nearest the center view itself, there is no neighbour on that side.
        if (centerView == result) {
            return null
        }
        return result
    }

    /**
     * Centers a given view.
     *
     * @param view the view to be centered.
     */
    private fun scrollToView(view: View?) {
        if (null == view) {
            return
        }
        // Any running fling or scroll is stopped first, so the smooth scroll starts from where the
        // child is now.
        stopScroll()
        val dx = getScrollDistance(view)
        if (dx != 0) {
            smoothScrollBy(dx, 0)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        addOnLayoutChangeListener(mLayoutChangeListener)
    }

    override fun onDetachedFromWindow() {
        removeOnLayoutChangeListener(mLayoutChangeListener)
        super.onDetachedFromWindow()
    }

    override fun onRestoreInstanceState(state: Parcelable) {
        var state: Parcelable? = state
        if (state is Bundle) {
            // The saved position is restored before the super state, so the first layout after
            // restore keeps it. A non-Bundle state goes to super unchanged.
            mCurrentPosition = state.getInt(CURRENT_POSITION, mCurrentPosition)
            state = state.getParcelable(SUPER_STATE)
        }
        super.onRestoreInstanceState(state)
    }

    override fun onSaveInstanceState(): Parcelable? {
        val state = Bundle()
        // The super state is wrapped in a Bundle so onRestoreInstanceState can split it back out.
        state.putParcelable(SUPER_STATE, super.onSaveInstanceState())
        state.putInt(CURRENT_POSITION, mCurrentPosition)
        return state
    }

    override fun onScrolled(dx: Int, dy: Int) {
        updateScrollPosition()
    }

    /**
     * Determine whether we should be listening for fling events or not.
     *
     * @param event the touch event to dispatch
     */
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        if (!mSnapEnabled) {
            return super.dispatchTouchEvent(event)
        }
        val action = event.actionMasked
        /* If this is a multitouch event, store the center of it
         * in case we zoom out*/if (action == 5) {
            mTouchX = (event.getX(0) + event.getX(1)) / 2f
            mTouchY = (event.getY(0) + event.getY(1)) / 2f
        }
        if (null != mScaleGestureDetector) {
            // The scale detector sees every event before the gesture detector. A consumed gesture
            // returns early and skips super.
            mScaleGestureDetector!!.onTouchEvent(event)
        }

        // See if we have a gesture
        if (null != mGestureDetector && mGestureDetector!!.onTouchEvent(event)) return true

        /* User has stopped scrolling, but they may not have released
         * their finger from the screen. Keep track and scroll
         * appropriately.*/val now = System.currentTimeMillis()
        // Events that arrive within 20 ms of each other while dragging a settling list count as
        // user scrolling. The next idle state then recenters.
        if (mScrolling && mScrollState == SCROLL_STATE_DRAGGING && now - mLastScrollTime < MINIMUM_SCROLL_EVENT_OFFSET_MS) {
            mUserScrolling = true
        }
        mLastScrollTime = now
        return super.dispatchTouchEvent(event)
    }

    /**
     * Determine whether we should handle the touch event or let the
     * children handle it.
     *
     * @param e the event received from the OS
     */
    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        if (!mSnapEnabled) {
            return super.onInterceptTouchEvent(e)
        }
        val target = getChildClosestToPosition(e.x.toInt())
        // A touch on an off-center child is intercepted so the child never receives it. The tap
        // then reaches onSingleTapUp through dispatchTouchEvent.
        return if (target == centerView) {
            // View is already centered, don't
            // prevent the touch from occurring
            super.onInterceptTouchEvent(e)
        } else {
            // View isn't centered, let the
            // gesture detector handle the scroll
            true
        }
    }

    /**
     * Keep track of scrolling and center a view if the user has stopped
     * scrolling the screen.
     *
     * @param state Enum designating the new state.
     */
    override fun onScrollStateChanged(state: Int) {
        when (state) {
            SCROLL_STATE_IDLE -> {
                // A scroll that only settles, such as scrollToView's own smooth scroll, does not
                // trigger another recenter.
                if (mUserScrolling) {
                    // User has released his finger and the
                    // view has almost settled back in place
                    scrollToView(centerView)
                }
                mUserScrolling = false
                mScrolling = false
            }
            // Dragging counts as user scrolling only when no settle has started. Otherwise
            // dispatchTouchEvent decides it.
            SCROLL_STATE_DRAGGING -> if (!mScrolling) {
                mUserScrolling = true
            }
            SCROLL_STATE_SETTLING -> {
                mScrolling = true
            }
        }
        mScrollState = state
    }

    /**
     * Recenters the current view.
     */
    fun recenter() {
        scrollToView(centerView)
    }

    /**
     * Set a listener that will be notified any time
     * the center view changes or is scrolled.
     *
     * @param listener the listener that will receive notifications.
     */
    fun setPositionChangeListener(listener: PositionChangeListener?) {
        mPositionChangeListener = listener
    }

    /**
     * Enables snapping.
     *
     * @param enabled true to enable snapping, false to disable.
     */
    fun setSnapEnabled(enabled: Boolean) {
        mSnapEnabled = enabled
    }

    fun updatePosition() {
        // Clearing the cache forces the getter below to recompute from the current center child.
        mCurrentPosition = -1
        currentPosition
    }

    private fun updateScrollPosition() {
        val centerView = centerView
        val previousView = getView(-1)
        val nextView = getView(1)
        val centerViewOffset = if (centerView == null) {
            // Int.MAX_VALUE marks a missing view in onScroll.
            Int.MAX_VALUE
        } else {
            getScrollDistance(centerView)
        }
        val previousViewOffset = if (previousView == null) {
            Int.MAX_VALUE
        } else {
            getScrollDistance(previousView)
        }
        val nextViewOffset = if (nextView == null) {
            Int.MAX_VALUE
        } else {
            getScrollDistance(nextView)
        }
        val currentPosition = (if (centerView == null) {
            null
        } else {
            getChildAdapterPosition(centerView)
        }) ?: mCurrentPosition
        // Nothing is reported while no child has an adapter position and none was stored.
        if (currentPosition < 0) {
            return
        }
        // Callbacks start only from the second call onward. The first call just records the center
        // view.
        val fireChangeCallbacks = mPositionChangeListener != null && mLastCenterView != null
        val didChangePos = mCurrentPosition != currentPosition
        mLastCenterView = centerView
        mCurrentPosition = currentPosition
        if (fireChangeCallbacks) {
            mPositionChangeListener?.onScroll(previousViewOffset, centerViewOffset, nextViewOffset, currentPosition)
            if (didChangePos) {
                mPositionChangeListener?.onPositionChanged(currentPosition)
            }
        }
    }

    /**
     * Abstract class to make implementing PositionChangeListener easier.
     */
    @Suppress("unused")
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
         * Called when the center position changes.
         */
        fun onPositionChanged(position: Int)

        fun onScroll(previousDistance: Int, centerDistance: Int, nextDistance: Int, position: Int)

        fun onScale(position: Int, scale: Float)
    }

    private val mGestureListener: GestureDetector.OnGestureListener = object : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapUp(event: MotionEvent): Boolean {
            val target = getChildClosestToPosition(event.x.toInt())
            return if (target != centerView) {
                scrollToView(target)
                true
            } else {
                false
            }
        }
    }

    private val mLayoutChangeListener = View.OnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
        val previousPosition = currentPosition
        // previousPosition is read before the cache is cleared. The listener is notified only when
        // a known position changed across the layout.
        updatePosition()
        if (previousPosition != -1 && previousPosition != mCurrentPosition) {
            mCurrentPosition = previousPosition
            updateScrollPosition()
        }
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

    companion object {
        private const val SUPER_STATE = "SUPER_STATE"
        private const val CURRENT_POSITION = "CURRENT_POSITION"
        private const val MINIMUM_SCROLL_EVENT_OFFSET_MS = 20
    }
}
