/*
 * Hooks the export sheet's controls up to a PuzzleExportFragment and styles them for the
 * fragment's current file type. applyAbTest stores the fragment, then setUseTestB sets the PDF/JPG
 * toggles, installs the click listeners and ends with initWxQQEmailSwitch. Each method reads
 * mFragment and returns early while it is null, so applyAbTest must run first. Format clicks write
 * mFileType back to the fragment. That value later decides, in initWxQQEmailSwitch and
 * updateSelectedFileType, how the share channel container is shown.
 */
package com.evernote.android.multishotcamera.magic.puzzle

import android.view.View
import android.widget.TextView
import com.evernote.R
import com.evernote.android.multishotcamera.view.FileType
import com.evernote.util.FeatureConfig
import com.obnevio.scannable.TrackingHelper

class PuzzleWaterMarkUi {
    /**
     * Set only by applyAbTest. Until then every method here returns without touching any view.
     */
    private var mFragment: PuzzleExportFragment? = null

    private fun setCancelOperation(view: View) {
        val fragment = mFragment ?: return
        view.findViewById<View>(R.id.puzzle_export_cancel).setOnClickListener {
            fragment.exit()
        }
    }

    private fun setExportChannelClickEvent(view: View) {
        val fragment = mFragment ?: return
        // These four buttons get the fragment itself as their View.OnClickListener, so the
        // fragment has to tell them apart by view id. The album link instead calls
        // userClickExportViaAlbum directly.
        view.findViewById<View>(R.id.btn_save_to_yinxiangbiji).setOnClickListener(fragment)
        view.findViewById<View>(R.id.btn_export_to_wechat).setOnClickListener(fragment)
        view.findViewById<View>(R.id.btn_export_to_qq).setOnClickListener(fragment)
        view.findViewById<View>(R.id.btn_export_to_others).setOnClickListener(fragment)
        view.findViewById<View>(R.id.puzzle_export_via_album).setOnClickListener {
            fragment.userClickExportViaAlbum()
        }
    }

    private fun setUseTestB(view: View) {
        val fragment = mFragment ?: return
        setCancelOperation(view)
        // Only the test B layout stays visible in this flow.
        view.findViewById<View>(R.id.puzzle_export_test_a_view).visibility = View.GONE

        val textPdf = view.findViewById<TextView>(R.id.puzzle_export_type_pdf)
        val textJpg = view.findViewById<TextView>(R.id.puzzle_export_type_jpg)
        val wxQQEmailContainer = view.findViewById<View>(R.id.puzzle_export_share_channel_container)
        val viaAlbumTextView = view.findViewById<View>(R.id.puzzle_export_via_album)
        val fileType = fragment.mFileType

        // Initial styling copies what the click handlers below do. AUTO delegates to
        // updateSelectedFileType, which finds its views again through fragment.view and leaves the
        // album link's visibility unchanged. Any other type keeps the layout defaults.
        when (fileType) {
            FileType.PDF -> {
                viaAlbumTextView.visibility = View.GONE
                textPdf.setBackgroundResource(R.drawable.export_format_bg_selected)
                textPdf.setTextColor(fragment.resources.getColor(R.color.yxcommon_day_ff30a7c5))
                textJpg.background = null
                textJpg.setTextColor(fragment.resources.getColor(R.color.yxcommon_day_ff4cceed))
                wxQQEmailContainer.visibility = View.INVISIBLE
            }
            FileType.IMAGE -> {
                viaAlbumTextView.visibility = View.VISIBLE
                textJpg.setBackgroundResource(R.drawable.export_format_bg_selected)
                textJpg.setTextColor(fragment.resources.getColor(R.color.yxcommon_day_ff30a7c5))
                textPdf.background = null
                textPdf.setTextColor(fragment.resources.getColor(R.color.yxcommon_day_ff4cceed))
                // When the feature config hides the wechat/QQ/email channels, the container stays
                // INVISIBLE even for images.
                if (FeatureConfig.isWxQqEmailExportHidden()) {
                    wxQQEmailContainer.visibility = View.INVISIBLE
                } else {
                    wxQQEmailContainer.visibility = View.VISIBLE
                }
            }
            FileType.AUTO -> updateSelectedFileType()
            else -> {}
        }

        // These listeners capture this call's fragment and views. A PDF click hides the album link
        // and the channel container, stores FileType.PDF on the fragment and sends a tracking
        // event.
        textPdf.setOnClickListener {
            viaAlbumTextView.visibility = View.GONE
            textPdf.setBackgroundResource(R.drawable.export_format_bg_selected)
            textPdf.setTextColor(fragment.resources.getColor(R.color.yxcommon_day_ff30a7c5))
            textJpg.background = null
            textJpg.setTextColor(fragment.resources.getColor(R.color.yxcommon_day_ff4cceed))
            wxQQEmailContainer.visibility = View.INVISIBLE
            fragment.mFileType = FileType.PDF
            TrackingHelper.trackEvent("scan_export", "click_pdf_file_format", "")
        }

        // The JPG click mirrors the PDF one but shows the album link. The container is shown only
        // when the feature config does not hide the channels.
        textJpg.setOnClickListener {
            viaAlbumTextView.visibility = View.VISIBLE
            textJpg.setBackgroundResource(R.drawable.export_format_bg_selected)
            textJpg.setTextColor(fragment.resources.getColor(R.color.yxcommon_day_ff30a7c5))
            textPdf.background = null
            textPdf.setTextColor(fragment.resources.getColor(R.color.yxcommon_day_ff4cceed))
            if (FeatureConfig.isWxQqEmailExportHidden()) {
                wxQQEmailContainer.visibility = View.INVISIBLE
            } else {
                wxQQEmailContainer.visibility = View.VISIBLE
            }
            fragment.mFileType = FileType.IMAGE
            TrackingHelper.trackEvent("scan_export", "click_jpg_file_format", "")
        }

        // initWxQQEmailSwitch runs last, so its visibility choices override the ones made above.
        // For example, with the channels hidden the container ends up GONE rather than INVISIBLE.
        setExportChannelClickEvent(view)
        initWxQQEmailSwitch()
    }

    /**
     * Acts only while mFileType is AUTO and never changes it, so the fragment keeps AUTO until the
     * user picks a format.
     */
    private fun updateSelectedFileType() {
        val fragment = mFragment ?: return
        val view = fragment.view ?: return

        val topContainer = view.findViewById<View>(R.id.puzzle_export_top_container)
        val textPdf = topContainer.findViewById<TextView>(R.id.puzzle_export_type_pdf)
        val textJpg = topContainer.findViewById<TextView>(R.id.puzzle_export_type_jpg)
        val wxQQEmailContainer = topContainer.findViewById<View>(R.id.puzzle_export_share_channel_container)
        val fileType = fragment.mFileType

        if (fileType == FileType.AUTO) {
            // Example: a list of 1 path highlights JPG and shows the container unless the feature
            // config hides it. A list of 0 or 3 paths highlights PDF and leaves the container
            // INVISIBLE.
            val pathSize = fragment.imagePathList.size
            // a single picture preselects JPG, several pictures preselect PDF
            val isSinglePic = pathSize == 1
            if (isSinglePic) {
                textJpg.setBackgroundResource(R.drawable.export_format_bg_selected)
                textJpg.setTextColor(fragment.resources.getColor(R.color.yxcommon_day_ff30a7c5))
                textPdf.background = null
                textPdf.setTextColor(fragment.resources.getColor(R.color.yxcommon_day_ff4cceed))
            } else {
                textPdf.setBackgroundResource(R.drawable.export_format_bg_selected)
                textPdf.setTextColor(fragment.resources.getColor(R.color.yxcommon_day_ff30a7c5))
                textJpg.background = null
                textJpg.setTextColor(fragment.resources.getColor(R.color.yxcommon_day_ff4cceed))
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
     * mFragment is assigned before the view checks. If the view or the top container is missing,
     * nothing is styled or wired.
     */
    fun applyAbTest(fragment: PuzzleExportFragment) {
        mFragment = fragment
        val view = fragment.view ?: return
        // Looked up as nullable so that a layout without this container ends the call instead of
        // throwing.
        val wrapView = view.findViewById<View?>(R.id.puzzle_export_top_container)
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
        // Looks the container up through fragment.view on every call, so it can run on its own
        // after applyAbTest. It returns quietly when the view or the container is absent.
        val topContainer = view.findViewById<View?>(R.id.puzzle_export_top_container)
        if (topContainer == null) return

        if (FeatureConfig.isWxQqEmailExportHidden()) {
            topContainer.findViewById<View>(R.id.btn_export_to_wechat).visibility = View.GONE
            topContainer.findViewById<View>(R.id.btn_export_to_qq).visibility = View.GONE
            topContainer.findViewById<View>(R.id.puzzle_export_via_email).visibility = View.GONE
            topContainer.findViewById<View>(R.id.puzzle_export_share_channel_container).visibility = View.GONE
        } else {
            topContainer.findViewById<View>(R.id.btn_export_to_wechat).visibility = View.VISIBLE
            topContainer.findViewById<View>(R.id.btn_export_to_qq).visibility = View.VISIBLE
            topContainer.findViewById<View>(R.id.puzzle_export_via_email).visibility = View.GONE
            if (fragment.mFileType == FileType.PDF ||
                (fragment.mFileType == FileType.AUTO && fragment.imagePathList.size != 1)) {
                topContainer.findViewById<View>(R.id.puzzle_export_share_channel_container).visibility = View.INVISIBLE
            } else {
                topContainer.findViewById<View>(R.id.puzzle_export_share_channel_container).visibility = View.VISIBLE
            }
        }
    }
}
