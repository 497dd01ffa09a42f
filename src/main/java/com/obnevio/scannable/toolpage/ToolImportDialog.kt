/*
 * Offers a bottom sheet that asks whether a tool's images come from the camera or the album, and
 * reports the choice through an ImportSourceListener. onCreate sizes the window, sets up the views
 * and logs a show_import event. Each source button logs its own event, dismisses the dialog and
 * then calls the listener with the feature given to the constructor. Both the title and the
 * tracking depend on featureType, so features not listed keep the layout's default title and send
 * no events.
 */
package com.obnevio.scannable.toolpage

import android.app.Activity
import android.app.AlertDialog
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.evernote.android.multishotcamera.R
import com.obnevio.scannable.R as ScannableR
import com.obnevio.scannable.TrackingHelper

class ToolImportDialog(
    private val activity: Activity,
    private val featureType: ToolFeature,
    private val clickListener: ImportSourceListener,
) : AlertDialog(activity, R.style.cmn_free_trial_Dialog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.amsc_dialog_tool_page_add_image)

        window?.setGravity(Gravity.BOTTOM)
        window?.setBackgroundDrawableResource(android.R.color.transparent)

        val params = window?.attributes
        params?.width = WindowManager.LayoutParams.MATCH_PARENT
        params?.height = WindowManager.LayoutParams.WRAP_CONTENT
        // The attributes are read, changed and written back because the window applies the full
        // width only when they are set again.
        window?.attributes = params

        // Unlike ConfirmDialog, this sheet closes on outside taps and back presses, and in that
        // case the listener is not called.
        setCanceledOnTouchOutside(true)
        setCancelable(true)

        setupViews()
        trackEvent("show_import")
    }

    private fun setupViews() {
        // 根据不同功能设置标题
        when (featureType) {
            ToolFeature.FEATURE_OCR ->
                findViewById<TextView>(ScannableR.id.tv_title)?.text = activity.resources.getString(R.string.amsc_ocr_type)
            ToolFeature.FEATURE_SIGNATURE ->
                findViewById<TextView>(ScannableR.id.tv_title)?.text = activity.resources.getString(R.string.amsc_tool_signature)
            ToolFeature.FEATURE_CONVERT_TO_PDF ->
                findViewById<TextView>(ScannableR.id.tv_title)?.text = activity.resources.getString(R.string.amsc_tool_convert_to_pdf)
            ToolFeature.FEATURE_ANNOTATION ->
                findViewById<TextView>(ScannableR.id.tv_title)?.text = activity.resources.getString(R.string.amsc_tool_annotation)
            else -> {}
        }

        findViewById<ImageView>(ScannableR.id.iv_close)?.setOnClickListener { onCloseClicked(it) }
        findViewById<RelativeLayout>(ScannableR.id.add_from_camera)?.setOnClickListener { onCameraClicked(it) }
        findViewById<RelativeLayout>(ScannableR.id.add_from_album)?.setOnClickListener { onAlbumClicked(it) }
    }

    private fun onCloseClicked(view: View) {
        this.dismiss()
    }

    private fun onCameraClicked(view: View) {
        trackEvent("click_camera")
        this.dismiss()
        clickListener.onCameraSelected(featureType)
    }

    private fun onAlbumClicked(view: View) {
        trackEvent("click_photo")
        this.dismiss()
        clickListener.onAlbumSelected(featureType)
    }

    /**
     * Only signature, annotation and convert-to-PDF map to a tracking category. OCR gets a custom
     * title but sends no events, and every event carries an empty label.
     */
    private fun trackEvent(action: String) {
        when(featureType) {
            ToolFeature.FEATURE_SIGNATURE -> TrackingHelper.trackEvent("signature", action, "")
            ToolFeature.FEATURE_ANNOTATION -> TrackingHelper.trackEvent("annotate", action, "")
            ToolFeature.FEATURE_CONVERT_TO_PDF -> TrackingHelper.trackEvent("scan_to_pdf", action, "")
            else -> {}
        }
    }

    interface ImportSourceListener {
        fun onCameraSelected(feature: ToolFeature)
        fun onAlbumSelected(feature: ToolFeature)
    }
}
