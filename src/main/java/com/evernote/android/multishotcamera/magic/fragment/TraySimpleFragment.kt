/*
 * Shows a small tray button for the current scan session that is hidden while the tray is empty.
 * It appears when the first batch of pages arrives and opens the gallery at the newest page when
 * tapped. The page count comes from the shared PreviewInfo, not from a local list. onViewCreated
 * pins the button to the top corner that matches the alignment setting, binds the views and places
 * the title after it is first measured. Deleting, undoing and removing all pages change nothing
 * here.
 */
package com.evernote.android.multishotcamera.magic.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.core.app.ActivityOptionsCompat

import layout.ContextItemWrapper

import com.evernote.android.multishotcamera.PreviewInfo
import com.evernote.android.multishotcamera.R
import com.evernote.android.multishotcamera.database.Image
import com.evernote.android.multishotcamera.magic.view.BitmapTransitionView
import com.evernote.android.multishotcamera.magic.view.SmoothProgressBar
import com.evernote.android.multishotcamera.util.AnimatorCompat
import com.evernote.android.multishotcamera.util.ViewUtil

class TraySimpleFragment : TrayBaseFragment() {

    private var mViewContainer: View? = null

    private var mBitmapTransitionView: BitmapTransitionView? = null
    private var mTextView: TextView? = null
    private var mProgressBar: SmoothProgressBar? = null

    override fun getTraySize(): Int = PreviewInfo.imagesCount

    override fun onImageAdded(images: List<Image>) {
        // The container is revealed only when the tray goes from empty to holding this batch;
        // later additions just rebind.
        if (getTraySize() == images.size) {
            AnimatorCompat.visibility(mViewContainer, View.VISIBLE)
        }

        bindValues()
    }

    override fun onImageDeleted() {

    }

    override fun onGalleryActivityResult() {
        bindValues()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.amsc_fragment_tray_simple, container, false)
    }

    @SuppressLint("RtlHardcoded")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Without an application context the alignment setting can't be read, so the views stay
        // unbound and bindValues does not run.
        if (context?.applicationContext == null) {
            return
        }
        val rightAlign = ContextItemWrapper.isRightAlign(context!!.applicationContext)
        // The cast needs the parent to give this view FrameLayout params; any other parent type
        // throws ClassCastException.
        view.layoutParams = (view.layoutParams as FrameLayout.LayoutParams).apply {
            gravity = if (rightAlign) {
                Gravity.RIGHT or Gravity.TOP
            } else {
                Gravity.LEFT or Gravity.TOP
            }
        }
        mViewContainer = view.findViewById(R.id.amsc_tray_simple_container)
        mBitmapTransitionView = view.findViewById<View>(R.id.amsc_bitmapTransitionView) as BitmapTransitionView
        mTextView = view.findViewById<View>(R.id.amsc_title_tv) as TextView
        mProgressBar = view.findViewById<View>(R.id.amsc_smooth_progress_bar) as SmoothProgressBar
        // The hex literal does not fit in a Kotlin Int, so it is typed as Long and narrowed with
        // toInt.
        mProgressBar?.setSmoothProgressDrawableColor(0xFF8C8C8C.toInt())


        // Shifting the title by half its size needs the measured size, so this waits for the first
        // layout pass. For a 40x20 title it moves down 10 and 20 to the left when right-aligned.
        // Otherwise it moves to the bottom-right gravity and 20 to the right.
        ViewUtil.waitForFirstMeasureMent(mTextView!!) { _, width, height ->
            mTextView?.translationY = height / 2f
            if (rightAlign) {
                mTextView?.translationX = -width / 2f
            } else {
                mTextView?.layoutParams = (mTextView?.layoutParams as? FrameLayout.LayoutParams)?.apply {
                    gravity = Gravity.RIGHT or Gravity.BOTTOM
                }
                mTextView?.translationX = width / 2f
            }
        }
        bindValues()

        mViewContainer?.setOnClickListener {
            // The scale-up animation starts from the thumbnail's full bounds. The gallery opens at
            // the last index, so with 5 pages it opens at index 4.
            val activityOptionsCompat = ActivityOptionsCompat.makeScaleUpAnimation(mBitmapTransitionView!!, 0, 0, mBitmapTransitionView!!.width, mBitmapTransitionView!!.height)
            mActivity.launchGallery(getTraySize() - 1, activityOptionsCompat)
        }
    }

    override fun undoDelete(image: Image?) {

    }

    override fun removeAll() {

    }

    /**
     * Only hides the container; showing it is left to onImageAdded, so rebinding a non-empty tray
     * never changes its visibility.
     */
    private fun bindValues() {
        if (isTrayEmpty) {
            AnimatorCompat.visibility(mViewContainer, View.GONE)
        }
    }
}
