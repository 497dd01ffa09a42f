/*
 * Shows the table-scan camera overlay. On the first layout of the preview container that happens
 * while the fragment is visible, it records the on-screen bounds of the scan mask and of the
 * activity's texture view into two public Rects. The layout listener is added in onViewCreated. It
 * is removed after that first measured pass, on failure, or in onDestroyView if it never ran. When
 * images arrive while the fragment is visible, the first one is handed to the table crop activity.
 */
package com.evernote.android.multishotcamera.magic.fragment

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import app.logging.LogForest
import com.evernote.android.multishotcamera.database.Image
import com.evernote.android.multishotcamera.magic.BaseMagicCameraActivity
import com.evernote.android.multishotcamera.magic.tableocr.TableOcrCropActivity
import com.obnevio.ocr.base.BaseFragment
import com.obnevio.scannable.R
import com.obnevio.scannable.TrackingHelper

class TableOcrHomeFragment : BaseFragment(), ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Set from the attaching context, so the host must be a BaseMagicCameraActivity or onAttach
     * throws ClassCastException.
     */
    private var mActivity: BaseMagicCameraActivity? = null

    /**
     * Both stay null until the first global layout that happens while the fragment is shown.
     */
    var mGuidelineRect: Rect? = null
    var mViewFinderVisibleRect: Rect? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mActivity = context as BaseMagicCameraActivity
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.amsc_fragment_table_ocr_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    override fun onDestroyView() {
        view?.findViewById<ConstraintLayout>(R.id.amsc_preview_container)?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
        super.onDestroyView()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            TrackingHelper.trackEvent("table_camera", "show", "")
        }
    }

    private fun initView() {
        view?.findViewById<ConstraintLayout>(R.id.amsc_preview_container)?.viewTreeObserver?.addOnGlobalLayoutListener(this)
    }

    override fun onGlobalLayout() {
        kotlin.runCatching {
            // runCatching is inline, so this return exits onGlobalLayout before the listener is
            // removed. While the fragment is hidden the listener stays registered, and the
            // measurement waits for a later layout pass.
            if (isHidden) return
            // Guideline view is loaded when this method first called.
            // Things that have to be done only once should be called here.

            // removeOnGlobalLayoutListener on stage
            view?.findViewById<ConstraintLayout>(R.id.amsc_preview_container)?.viewTreeObserver?.removeOnGlobalLayoutListener(this)

            // Calculate guideline bound and view finder bound
            mGuidelineRect = Rect()
            mViewFinderVisibleRect = Rect()
            // If the mask view is missing, this block is skipped and mGuidelineRect stays the
            // all-zero Rect created just above rather than null.
            view?.findViewById<ImageView?>(R.id.scan_form_mask)?.run {
                getGlobalVisibleRect(mGuidelineRect)
            }
            mActivity?.textureView?.getGlobalVisibleRect(mViewFinderVisibleRect)

        }.onFailure {
            // Removing the listener here as well stops a failing measurement from repeating on
            // every layout pass.
            view?.findViewById<ConstraintLayout>(R.id.amsc_preview_container)?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
            if (LogForest.isLoggable(Log.ERROR, null)) {
                LogForest.log(Log.ERROR, null, null, "$TAG onGlobalLayout exception:$it")
            }
        }
    }

    fun onImageAdded(images: List<Image>) {
        kotlin.runCatching {
            // Only the first image is used, and an empty list or a hidden fragment does nothing.
            // Errors, such as requireContext failing when the fragment is detached, are logged
            // rather than thrown.
            if (isHidden || images.isEmpty()) return
            if (LogForest.isLoggable(Log.INFO, null)) {
                LogForest.log(Log.INFO, null, null, "$TAG onImageAdded start TableOcrCropActivity")
            }
            TableOcrCropActivity.startActivity(requireContext(), images.first())
        }.onFailure {
            if (LogForest.isLoggable(Log.ERROR, null)) {
                LogForest.log(Log.ERROR, null, null, "$TAG onImageAdded exception:$it")
            }
        }
    }

    companion object {
        const val TAG = "TableOcrHomeFragment"
    }
}
