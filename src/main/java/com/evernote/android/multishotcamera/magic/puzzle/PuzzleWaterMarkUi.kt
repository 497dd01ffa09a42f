package com.evernote.android.multishotcamera.magic.puzzle

import android.view.View
import android.widget.TextView
import com.evernote.android.multishotcamera.view.FileType
import com.evernote.util.FeatureConfig
import com.obnevio.scannable.TrackingHelper

/**
 * Binds the export panel to the fragment passed to applyAbTest. Every method returns early until a
 * fragment has been set.
 */
class PuzzleWaterMarkUi {
    private var mFragment: PuzzleExportFragment? = null

    private fun setCancelOperation(view: View) {
        val fragment = mFragment ?: return
        // The fragment is captured when the listener is wired, so a later applyAbTest call does
        // not retarget this listener.
        view.findViewById<View>(2131362046).setOnClickListener {
            fragment.exit()
        }
    }

    private fun setExportChannelClickEvent(view: View) {
        val fragment = mFragment ?: return
        // These four controls share the fragment as their click listener, so the fragment must
        // tell them apart by view id.
        view.findViewById<View>(2131362064).setOnClickListener(fragment)
        view.findViewById<View>(2131362067).setOnClickListener(fragment)
        view.findViewById<View>(2131362066).setOnClickListener(fragment)
        view.findViewById<View>(2131362065).setOnClickListener(fragment)
        view.findViewById<View>(2131362061).setOnClickListener {
            fragment.userClickExportViaAlbum()
        }
    }

    /**
     * The PDF/JPG toggles repeat the initial styling and also write the choice back to
     * fragment.mFileType. initWxQQEmailSwitch runs last, so its container visibility overrides the
     * branches here.
     */
    private fun setUseTestB(view: View) {
        val fragment = mFragment ?: return
        setCancelOperation(view)
        view.findViewById<View>(2131362052).visibility = View.GONE

        val textPdf = view.findViewById<TextView>(2131362055)
        val textJpg = view.findViewById<TextView>(2131362054)
        val wxQQEmailContainer = view.findViewById<View>(2131362057)
        val viaAlbumTextView = view.findViewById<View>(2131362061)
        val fileType = fragment.mFileType

        when (fileType) {
            FileType.PDF -> {
                viaAlbumTextView.visibility = View.GONE
                textPdf.setBackgroundResource(2131231817)
                textPdf.setTextColor(fragment.resources.getColor(2131100502))
                textJpg.background = null
                textJpg.setTextColor(fragment.resources.getColor(2131100512))
                // INVISIBLE keeps the container's layout space, so the panel does not jump when
                // the format changes.
                wxQQEmailContainer.visibility = View.INVISIBLE
            }
            FileType.IMAGE -> {
                viaAlbumTextView.visibility = View.VISIBLE
                textJpg.setBackgroundResource(2131231817)
                textJpg.setTextColor(fragment.resources.getColor(2131100502))
                textPdf.background = null
                textPdf.setTextColor(fragment.resources.getColor(2131100512))
                if (FeatureConfig.isWxQqEmailExportHidden()) {
                    wxQQEmailContainer.visibility = View.INVISIBLE
                } else {
                    wxQQEmailContainer.visibility = View.VISIBLE
                }
            }
            // AUTO looks views up again from the fragment's root view, not from the view passed
            // in.
            FileType.AUTO -> updateSelectedFileType()
            else -> {}
        }

        textPdf.setOnClickListener {
            viaAlbumTextView.visibility = View.GONE
            textPdf.setBackgroundResource(2131231817)
            textPdf.setTextColor(fragment.resources.getColor(2131100502))
            textJpg.background = null
            textJpg.setTextColor(fragment.resources.getColor(2131100512))
            wxQQEmailContainer.visibility = View.INVISIBLE
            fragment.mFileType = FileType.PDF
            TrackingHelper.trackEvent("scan_export", "click_pdf_file_format", "")
        }

        textJpg.setOnClickListener {
            viaAlbumTextView.visibility = View.VISIBLE
            textJpg.setBackgroundResource(2131231817)
            textJpg.setTextColor(fragment.resources.getColor(2131100502))
            textPdf.background = null
            textPdf.setTextColor(fragment.resources.getColor(2131100512))
            if (FeatureConfig.isWxQqEmailExportHidden()) {
                wxQQEmailContainer.visibility = View.INVISIBLE
            } else {
                wxQQEmailContainer.visibility = View.VISIBLE
            }
            fragment.mFileType = FileType.IMAGE
            TrackingHelper.trackEvent("scan_export", "click_jpg_file_format", "")
        }

        setExportChannelClickEvent(view)
        initWxQQEmailSwitch()
    }

    /**
     * This runs only for AUTO and never changes mFileType, so AUTO stays until the user taps a
     * format. With 1 image JPG is highlighted; with 0 or 3 images PDF is highlighted.
     */
    private fun updateSelectedFileType() {
        val fragment = mFragment ?: return
        val view = fragment.view ?: return

        val topContainer = view.findViewById<View>(2131362076)
        val textPdf = topContainer.findViewById<TextView>(2131362055)
        val textJpg = topContainer.findViewById<TextView>(2131362054)
        val wxQQEmailContainer = topContainer.findViewById<View>(2131362057)
        val fileType = fragment.mFileType

        if (fileType == FileType.AUTO) {
            val pathSize = fragment.imagePathList.size
            // a single picture preselects JPG, several pictures preselect PDF
            val isSinglePic = pathSize == 1
            if (isSinglePic) {
                textJpg.setBackgroundResource(2131231817)
                textJpg.setTextColor(fragment.resources.getColor(2131100502))
                textPdf.background = null
                textPdf.setTextColor(fragment.resources.getColor(2131100512))
            } else {
                textPdf.setBackgroundResource(2131231817)
                textPdf.setTextColor(fragment.resources.getColor(2131100502))
                textJpg.background = null
                textJpg.setTextColor(fragment.resources.getColor(2131100512))
            }
            if (FeatureConfig.isWxQqEmailExportHidden()) {
                wxQQEmailContainer.visibility = View.INVISIBLE
            } else {
                if (isSinglePic) {
                    wxQQEmailContainer.visibility = View.VISIBLE
                } else {
                    wxQQEmailContainer.visibility = View.INVISIBLE
                }
            }
        }
    }

    /**
     * The fragment is stored before the view checks, so initWxQQEmailSwitch can still reach it.
     * Without a view or container nothing is wired.
     */
    fun applyAbTest(fragment: PuzzleExportFragment) {
        mFragment = fragment
        val view = fragment.view ?: return
        val wrapView = view.findViewById<View?>(2131362076)
        if (wrapView == null) return
        setUseTestB(wrapView)
    }

    /**
     * Hiding removes the two channel buttons and the container. In both branches 2131362063 ends
     * up GONE. Otherwise the container is INVISIBLE for PDF, and for AUTO unless there is one image.
     */
    fun initWxQQEmailSwitch() {
        val fragment = mFragment ?: return
        val view = fragment.view ?: return
        val topContainer = view.findViewById<View?>(2131362076)
        if (topContainer == null) return

        if (FeatureConfig.isWxQqEmailExportHidden()) {
            topContainer.findViewById<View>(2131362067).visibility = View.GONE
            topContainer.findViewById<View>(2131362066).visibility = View.GONE
            topContainer.findViewById<View>(2131362063).visibility = View.GONE
            topContainer.findViewById<View>(2131362057).visibility = View.GONE
        } else {
            topContainer.findViewById<View>(2131362067).visibility = View.VISIBLE
            topContainer.findViewById<View>(2131362066).visibility = View.VISIBLE
            topContainer.findViewById<View>(2131362063).visibility = View.GONE
            if (fragment.mFileType == FileType.PDF ||
                (fragment.mFileType == FileType.AUTO && fragment.imagePathList.size != 1)) {
                topContainer.findViewById<View>(2131362057).visibility = View.INVISIBLE
            } else {
                topContainer.findViewById<View>(2131362057).visibility = View.VISIBLE
            }
        }
    }
}
