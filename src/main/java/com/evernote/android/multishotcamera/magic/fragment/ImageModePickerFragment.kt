/*
 * Shows a bottom sheet that lets the user pick an image mode, reporting the choice to the host
 * activity through Callback and then removing itself. On a fresh start the sheet is pushed below
 * the scroll view and slid up while the background fades in; after a restore it appears at once.
 * The grid of modes is built only after the grid's first measurement, because the column count and
 * cell width come from its measured width. Tapping outside, pressing back, pulling down past the
 * top of the scroll view, or swiping or flinging down all lead to close(), which animates out and
 * then removes the fragment through ActivityVisibilityHelper.
 */
package com.evernote.android.multishotcamera.magic.fragment

import android.annotation.SuppressLint
import android.app.Activity
import androidx.fragment.app.FragmentActivity
import android.content.Context
import android.os.Bundle
import android.text.Html
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.view.GestureDetectorCompat
import androidx.fragment.app.Fragment
import androidx.gridlayout.widget.GridLayout
import com.evernote.android.multishotcamera.R
import com.evernote.android.multishotcamera.magic.image.ImageType
import com.evernote.android.multishotcamera.util.ActivityVisibilityHelper
import com.evernote.android.multishotcamera.util.AnimatorCompat
import com.evernote.android.multishotcamera.util.ViewUtil
import com.evernote.android.multishotcamera.view.OverScrollScrollView
import java.util.Locale
import kotlin.math.abs
import kotlin.math.min
import logger.ReleaseType

class ImageModePickerFragment : Fragment(), OnBackPressed {

    /**
     * Must be implemented by the host activity; onAttach casts the context to it.
     */
    interface Callback {
        fun onImageModeChanged(type: ImageType)
    }

    companion object {

        const val TAG = "ImageModePickerFragment"

        private const val ANIMATION_DURATION = 200L

        /**
         * Negative because a downward pull at the top of the scroll view arrives as a negative
         * deltaY; only pulls stronger than 25 px in one step count.
         */
        private const val OVER_SCROLL_THRESHOLD = -25

        const val EXTRA_CURRENT_MODE = "EXTRA_CURRENT_MODE"

        /**
         * The current mode travels in the arguments bundle, so it survives recreation and is read
         * back in onCreate.
         */
        fun create(currentMode: ImageType): ImageModePickerFragment {
            val args = Bundle()
            args.putParcelable(EXTRA_CURRENT_MODE, currentMode)

            return ImageModePickerFragment().apply {
                arguments = args
            }
        }
    }

    private var mBackgroundView: View? = null

    private var mViewHolder: View? = null

    private var mScrollView: OverScrollScrollView? = null

    private var mCurrentMode: ImageType? = null

    private var mCallback: Callback? = null

    private var mActivity: FragmentActivity? = null

    private var mVisibilityHelper: ActivityVisibilityHelper? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Both casts throw ClassCastException if the host is not a FragmentActivity that
        // implements Callback.
        mCallback = context as Callback
        mActivity = context as FragmentActivity
    }

    /**
     * Always consumes back and starts the close animation instead of letting the activity handle
     * it.
     */
    override fun onBackPressed(): Boolean {
        close()
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mCurrentMode = arguments?.getParcelable(EXTRA_CURRENT_MODE)
        mVisibilityHelper = ActivityVisibilityHelper.get(mActivity!!)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.amsc_fragment_image_mode_picker, container, false)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // One listener is shared by the background, the holder and the spacer; it closes only for
        // the spacer or background, so taps on the holder itself are swallowed without closing.
        val onClickListener = View.OnClickListener {
            if (it.id == R.id.amsc_spacing_layout || it.id == R.id.amsc_background) {
                close()
            }
        }

        mBackgroundView = view.findViewById<View>(R.id.amsc_background)?.apply {
            setOnClickListener(onClickListener)
        }

        mViewHolder = view?.findViewById<View>(R.id.amsc_view_holder)?.apply {
            setOnClickListener(onClickListener)
            setOnTouchListener(SwipeDownTouchListener())
        }

        val topTransparentView = view.findViewById<View>(R.id.amsc_spacing_layout)

        val title = view.findViewById<TextView>(R.id.amsc_textView_title)

        // Builds the title as the save-as string followed by the current mode's label in bold;
        // mCurrentMode must have been passed in the arguments or this throws.
        title.text = Html.fromHtml(
            String.format(
                Locale.US,
                "%s <b>%s</b>",
                getString(R.string.amsc_save_as),
                mCurrentMode!!.getLabel(mActivity)
            )
        )

        topTransparentView.setOnClickListener(onClickListener)

        val gridLayout = view.findViewById<GridLayout>(R.id.amsc_gridLayout)
        ViewUtil.waitForFirstMeasureMent(gridLayout) { _, width, _ ->
            val itemSpace = ViewUtil.dpToPixels(mActivity!!, 12f)
            val gridItemWidth = resources.getDimension(R.dimen.amsc_image_mode_picker_size).toInt()

            // Fits as many items plus 12 dp spacing as the width allows, at least one; e.g. width
            // 1080, item 300, spacing 36 gives 1080 / 336 = 3 columns, each cell 360 px wide.
            val columnCount = (width / (gridItemWidth + itemSpace)).coerceAtLeast(1)
            gridLayout.columnCount = columnCount

            addItemViews(gridLayout, width / columnCount)
        }

        mScrollView = view.findViewById<OverScrollScrollView>(R.id.amsc_scrollView)?.apply {
            setOnOverScrollListener(object : OverScrollScrollView.OnOverScrollListener {
                override fun overScrollBy(
                    deltaX: Int,
                    deltaY: Int,
                    scrollX: Int,
                    scrollY: Int,
                    scrollRangeX: Int,
                    scrollRangeY: Int,
                    maxOverScrollX: Int,
                    maxOverScrollY: Int,
                    isTouchEvent: Boolean
                ) {
                    // Closes only for a touch-driven pull while already at the top; the listener
                    // is removed first so further over-scroll events in the same gesture cannot
                    // call close() again.
                    if (deltaY < OVER_SCROLL_THRESHOLD && scrollY == 0 && isTouchEvent) {
                        mScrollView?.setOnOverScrollListener(null)
                        close()
                    }
                }
            })
        }

        // After a restore the sheet is shown in place without animation; otherwise it is hidden
        // and animated in.
        if (savedInstanceState != null) {
            open(false)
        } else {
            hideUi()
        }
    }

    /**
     * Needs the scroll view's height to place the holder just below the visible area; if the view
     * has not been measured yet it waits for the first measurement and retries.
     */
    private fun hideUi() {
        mBackgroundView?.alpha = 0f

        if (mScrollView!!.height > 0) {
            mViewHolder!!.translationY = mScrollView!!.height.toFloat()
            open(true)
        } else {
            ViewUtil.waitForFirstMeasureMent(mScrollView!!) { _, _, _ ->
                hideUi()
            }
        }
    }

    /**
     * Both branches end with the background fully opaque and the holder at translation 0.
     */
    private fun open(animated: Boolean) {
        if (animated) {
            mBackgroundView!!.animate().alpha(1f).setDuration(ANIMATION_DURATION)
                .setInterpolator(AccelerateDecelerateInterpolator())

            mViewHolder!!.animate().translationY(0f).setDuration(ANIMATION_DURATION)
                .setInterpolator(DecelerateInterpolator(2.0f))
        } else {
            mBackgroundView!!.alpha = 1f
            mViewHolder!!.translationY = 0f
        }
    }

    /**
     * The fragment is removed only in the end action, after the slide-down finishes; the helper is
     * fetched again if it is missing.
     */
    private fun close() {
        mBackgroundView!!.animate().alpha(0f).setDuration(ANIMATION_DURATION)
            .setInterpolator(AccelerateDecelerateInterpolator())

        AnimatorCompat.from(mViewHolder!!).translationY(mScrollView!!.height.toFloat())
            .setDuration(ANIMATION_DURATION)
            .setInterpolator(AccelerateDecelerateInterpolator())
            .withEndAction {
                mActivity?.let {
                    if (mVisibilityHelper == null) {
                        mVisibilityHelper = ActivityVisibilityHelper.get(it)
                    }
                    mVisibilityHelper!!.removeFragment(this@ImageModePickerFragment, 0)
                }
            }
    }

    /**
     * posX is used as the row and posY as the column; with 3 columns items go to (0,0), (0,1),
     * (0,2), then (1,0), and so on.
     */
    private fun addItemViews(gridLayout: GridLayout, gridItemWidth: Int) {
        var posX = 0
        var posY = 0

        // The column spec has weight 1, so the columns share the extra width equally.
        ImageType.forReleaseType(ReleaseType.CURRENT).forEach { type ->
            gridLayout.addView(
                getView(type, gridLayout, gridItemWidth),
                GridLayout.LayoutParams(
                    GridLayout.spec(posX, GridLayout.CENTER),
                    GridLayout.spec(posY, GridLayout.CENTER, 1f)
                )
            )

            posY++
            posY %= gridLayout.columnCount
            if (posY == 0) {
                posX++
            }
        }
    }

    private fun getView(
        mode: ImageType,
        parent: ViewGroup,
        gridItemWidth: Int
    ): View {
        val view = LayoutInflater.from(mActivity).inflate(
            R.layout.amsc_fragment_image_mode_picker_item,
            parent,
            false
        )

        val imageView = view.findViewById<ImageView>(R.id.amsc_vd_image_view)

        val layoutParams = imageView.layoutParams
        // The icon keeps its layout size unless that is larger than the cell, in which case it is
        // shrunk to the cell width in both dimensions.
        layoutParams.width = min(layoutParams.width, gridItemWidth)
        layoutParams.height = min(layoutParams.height, gridItemWidth)
        imageView.layoutParams = layoutParams

        val label = view.findViewById<TextView>(R.id.amsc_title)

        val textLayoutParams = label.layoutParams
        // The label always takes the full cell width.
        textLayoutParams.width = gridItemWidth
        label.layoutParams = textLayoutParams

        imageView.setImageResource(mode.iconRes)
        label.text = mode.getLabel(mActivity)

        // Reports the chosen mode to the host before starting the close animation.
        imageView.setOnClickListener {
            mCallback!!.onImageModeChanged(mode)
            close()
        }

        return view
    }

    /**
     * Detects downward drags and flings on the holder that should close the sheet.
     */
    private inner class SwipeDownTouchListener : GestureDetector.SimpleOnGestureListener(),
        View.OnTouchListener {

        private var mGestureDetector: GestureDetectorCompat? = null

        private var mScrollX: Float = 0f

        private var mScrollY: Float = 0f

        init {
            mGestureDetector = GestureDetectorCompat(mActivity!!, this)
        }

        /**
         * Resets the drag totals at the start of each gesture so onScroll measures from the first
         * touch.
         */
        override fun onDown(e: MotionEvent): Boolean {
            mScrollX = 0f
            mScrollY = 0f
            return false
        }

        override fun onFling(
            e1: MotionEvent,
            e2: MotionEvent,
            velocityX: Float,
            velocityY: Float
        ): Boolean {
            // A fling counts only if it moves downward faster than 1500 px/s and more vertically
            // than horizontally; the touch listener is then removed so the gesture cannot close
            // twice.
            if (velocityY > 1500 && velocityY > abs(velocityX)) {
                close()
                mViewHolder!!.setOnTouchListener(null)
            }
            return false
        }

        override fun onScroll(
            e1: MotionEvent,
            e2: MotionEvent,
            distanceX: Float,
            distanceY: Float
        ): Boolean {
            // GestureDetector gives distances as previous minus current position, so a downward
            // finger movement makes mScrollY negative.
            mScrollX += distanceX
            mScrollY += distanceY

            if (mScrollY < 0) {
                val absScrollY = abs(mScrollY)
                if (absScrollY > abs(mScrollX)) {
                    // Closes once the downward drag goes past a third of the holder's height; e.g.
                    // with a 900 px holder the drag must exceed 300 px.
                    if (mViewHolder?.height!! / 3 < absScrollY) {
                        close()
                        mViewHolder!!.setOnTouchListener(null)
                        return true
                    }
                }
            }

            return false
        }

        /**
         * Returns false so the holder still gets the event, keeping its click handling working.
         */
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            mGestureDetector?.onTouchEvent(event)
            return false
        }
    }
}
