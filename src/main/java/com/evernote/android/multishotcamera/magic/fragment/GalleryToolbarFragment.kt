/*
 * Draws the toolbar for a scanned document's gallery screen: a back button, the document name with
 * a rename button, and a reorder button. The host activity is expected to implement
 * ToolbarInterface, which supplies the rename dialog, back handling, tracking and whether
 * reordering is allowed. The scan type, from the fragment arguments or else from PreviewInfo,
 * decides which PreviewInfo getter and setter hold the document name. Rename results come in
 * through handleRenameResult. Results of activities started from here come in through
 * onActivityResult, which refreshes the toolbar or passes the result on to the host's image
 * fragment.
 */
package com.evernote.android.multishotcamera.magic.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.logging.LogForest
import com.evernote.android.multishotcamera.PreviewInfo
import com.evernote.android.multishotcamera.R
import com.evernote.android.multishotcamera.ScanFileType
import com.evernote.android.multishotcamera.magic.MagicExtractActivity
import com.evernote.android.multishotcamera.magic.MagicGalleryActivity
import com.evernote.android.multishotcamera.magic.MagicPicToPdfActivity
import com.evernote.android.multishotcamera.magic.MagicSortActivity
import com.evernote.android.multishotcamera.util.AnimatorCompat
import com.obnevio.scannable.TrackingHelper

class GalleryToolbarFragment : Fragment(), View.OnClickListener {
    companion object {
        @JvmStatic
        fun create(scanFileType: ScanFileType? = null): GalleryToolbarFragment {
            return GalleryToolbarFragment().apply {
                val args = Bundle()
                // A null type is still stored here. onViewCreated then falls back to
                // PreviewInfo.scanFileType.
                args.putSerializable(EXTRA_SCAN_FILE_TYPE, scanFileType)
                arguments = args
            }
        }

        private const val EXTRA_SCAN_FILE_TYPE = "EXTRA_SCAN_FILE_TYPE"
    }

    /**
     * Keeps the last state asked of showEmptyState. If that call comes before the views exist, the
     * ?. calls do nothing and onViewCreated applies the state again later.
     */
    private var mEmptyState = false

    private var mToolbarInterface: ToolbarInterface? = null;
    private var mDocNameTv: TextView? = null
    private var mRenameImg: ImageView? = null
    private var mSortImg: ImageView? = null
    /**
     * Set only in onViewCreated. Until then it is null, so a rename handled earlier is stored
     * through the else branch as a certificate name.
     */
    private var mScanFileType: ScanFileType? = null;

    /**
     * Reordering needs both the host's opt-in and at least two images. With imagesCount 1, or with
     * no ToolbarInterface attached, this is false.
     */
    private val showSortImg
        get() = mToolbarInterface?.sortImgEnable() == true && PreviewInfo.imagesCount > 1

    /**
     * Shows the new name, then stores it through the PreviewInfo setter for the current scan type.
     * A null or empty name changes nothing.
     */
    fun handleRenameResult(name: String?) {
        if (name.isNullOrEmpty())
            return
        mDocNameTv?.text = name
        val context = this.context
        when (mScanFileType) {
            ScanFileType.COMMON -> {
                // The COMMON rename is tracked through the gallery activity, so nothing is tracked
                // for it under any other host.
                if (activity is MagicGalleryActivity) {
                    (activity as MagicGalleryActivity).trackEvent("click_rename_success")
                }
                PreviewInfo.updateCommonDocName(context, name)
            }

            ScanFileType.OCR_EXTRACT -> {
                TrackingHelper.trackEvent("ocr_edit", "click_rename_success", "")
                PreviewInfo.updateOcrExtractDocName(context, name)
            }

            ScanFileType.IMAGE_PUZZLE -> {
                TrackingHelper.trackEvent("collage_edit", "click_rename_success", "")
                PreviewInfo.updatePuzzleImageDocName(context, name)
            }

            ScanFileType.TABLE_OCR -> {
                TrackingHelper.trackEvent("scan_result", "click_rename_success", "")
                PreviewInfo.updateTableDocName(context, name)
            }

            ScanFileType.ERASE_WRITE -> {
                TrackingHelper.trackEvent("remove_writing", "click_rename_success", "")
                PreviewInfo.updateEraseWriteDocName(context, name)
            }

            else -> {
                // This branch takes a null scan type as well as any type not listed above.
                PreviewInfo.updateCertificateDocName(context, name)
            }
        }
    }

    /**
     * Every OK result makes the toolbar refresh itself or forwards the result. Any other result
     * code, a cancel for example, returns early and does nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (LogForest.isLoggable(Log.INFO, null)) {
            LogForest.log(
                4, null, null,
                "magic - onActivityResult - toolbar requestCode = $requestCode, resultCode = $resultCode, intent = $data"
            )
        }
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        when (requestCode) {
            854 -> {
                updateToolbarUi()
            }

            REQ_ANNOTATE -> {
                updateToolbarUi()
            }

            853 -> {
                // Code 853 is the request the sort button starts. The result goes to the image
                // fragment of the matching host activity, so that fragment can show the new order.
                if (activity is MagicGalleryActivity) {
                    val fragment =
                        (context as MagicGalleryActivity).galleryImageFragment
                    fragment?.onActivityResult(requestCode, resultCode, data)
                } else if (activity is MagicPicToPdfActivity) {
                    val fragment =
                        (context as MagicPicToPdfActivity).picToPdfImageFragment
                    fragment?.onActivityResult(requestCode, resultCode, data)
                } else if (activity is MagicExtractActivity) {
                    val fragment =
                        (context as MagicExtractActivity).extractImageFragment
                    fragment?.onActivityResult(requestCode, resultCode, data)
                }
            }

        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that doesn't implement the interface leaves this null. Then every button does
        // nothing and the sort button stays hidden.
        if (context is ToolbarInterface) {
            mToolbarInterface = context
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.amsc_home_back_img -> {
                mToolbarInterface?.trackClickBack()
                mToolbarInterface?.clickBack(activity)
            }

            R.id.amsc_sort_img -> {
                mToolbarInterface?.trackClickReorder()
                // The request code must match the 853 branch in onActivityResult, or the reorder
                // result is never forwarded.
                startActivityForResult(
                    Intent(context, MagicSortActivity::class.java),
                    853
                )
            }

            R.id.amsc_doc_rename_img -> {
                mToolbarInterface?.trackClickRename()
                // When the name view is missing, the rename dialog is offered an empty string.
                val docName = mDocNameTv?.text?.toString() ?: ""
                mToolbarInterface?.showRenameFragment(docName)
            }

            else -> {}
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.amsc_fragment_gallery_toolbar, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // This must run before updateToolbarUi, because the type chooses which stored name is
        // shown. An argument stored as null falls back to PreviewInfo.scanFileType.
        mScanFileType = (arguments?.getSerializable(EXTRA_SCAN_FILE_TYPE) as? ScanFileType)
            ?: PreviewInfo.scanFileType

        // Back button
        view.findViewById<ImageView>(R.id.amsc_home_back_img).setOnClickListener(this)

        // DocName
        mDocNameTv = view.findViewById(R.id.amsc_doc_name_tv)

        mRenameImg = view.findViewById(R.id.amsc_doc_rename_img)
        mRenameImg?.setOnClickListener(this)
        // Sort
        mSortImg = view.findViewById(R.id.amsc_sort_img)
        mSortImg?.setOnClickListener(this)

        // Sort visibility and the name are set first, and then a pending empty state hides them
        // again.
        updateToolbarUi()
        if (mEmptyState) {
            showEmptyState(true, false)
        }
    }

    fun setRenameVisible(visible: Boolean) {
        mRenameImg?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * The name and rename views become INVISIBLE, so they keep their layout space. The sort button
     * follows the same visibility only while showSortImg holds, and is GONE otherwise.
     */
    fun showEmptyState(showEmptyState: Boolean, withAnimation: Boolean) {
        mEmptyState = showEmptyState
        val visibility = if (showEmptyState) View.INVISIBLE else View.VISIBLE
        // Example: with the empty state on and three images, sort becomes INVISIBLE. With one
        // image it is GONE whatever the state.
        val sortVisibility = if (showSortImg) visibility else View.GONE
        if (withAnimation) {
            AnimatorCompat.visibility(mDocNameTv, visibility)
            AnimatorCompat.visibility(mRenameImg, visibility)
            AnimatorCompat.visibility(mSortImg, sortVisibility)
        } else {
            mDocNameTv?.visibility = visibility
            mRenameImg?.visibility = visibility
            mSortImg?.visibility = sortVisibility
        }
    }

    /**
     * Reads the name from PreviewInfo again, using the same type branches as handleRenameResult,
     * so the displayed name matches what was stored.
     */
    fun updateToolbarUi() {
        mSortImg?.visibility = if (showSortImg) View.VISIBLE else View.GONE
        when (mScanFileType) {
            ScanFileType.COMMON -> {
                mDocNameTv?.text = PreviewInfo.getCommonDocName(context)
            }

            ScanFileType.OCR_EXTRACT -> {
                mDocNameTv?.text = PreviewInfo.getOcrExtractDocName(context)
            }

            ScanFileType.IMAGE_PUZZLE -> {
                mDocNameTv?.text = PreviewInfo.getPuzzleImageDocName(context)
            }

            ScanFileType.TABLE_OCR -> {
                mDocNameTv?.text = PreviewInfo.getTableOcrDocName(context)
            }

            ScanFileType.ERASE_WRITE -> {
                mDocNameTv?.text = PreviewInfo.getEraseWriteDocName(context)
            }

            else -> {
                mDocNameTv?.text = PreviewInfo.getCertificateDocName(context)
            }
        }
    }

    /**
     * Only showRenameFragment and getToolbarTrackCategory must be implemented. The defaults turn
     * off sorting, press back on the given activity, and send all click tracking through
     * trackToolbarEvent.
     */
    interface ToolbarInterface {
        fun showRenameFragment(docName: String)
        fun getToolbarTrackCategory(): String?
        fun sortImgEnable(): Boolean {
            return false
        }

        fun clickBack(activity: Activity?) {
            activity?.onBackPressed()
        }

        fun trackClickBack() {
            trackToolbarEvent("click_return")
        }

        fun trackClickReorder() {
            trackToolbarEvent("click_reorder")
        }

        fun trackClickRename() {
            trackToolbarEvent("click_rename")
        }

        fun trackToolbarEvent(action: String) {
            // A null or empty category turns off every toolbar click event for that host.
            val category = getToolbarTrackCategory()
            if (!category.isNullOrEmpty()) {
                TrackingHelper.trackEvent(category, action, "")
            }
        }
    }
}
