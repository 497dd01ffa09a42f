/*
 * Tells the user that a file is over a size limit, with the title, subtitle and tracking label
 * chosen by Type. onCreate sets workOrderPath, then wires the views, then tracks
 * "file_exceed_limit". The content button tracks a click, opens workOrderPath in WebActivity and
 * dismisses. The action button only dismisses.
 */
package com.evernote.android.multishotcamera.magic.towrod.dialog

import android.app.Activity
import android.net.Uri
import android.os.Bundle
import com.evernote.android.multishotcamera.R
import com.evernote.ui.WebActivity
import com.obnevio.filterimage.CommonBottomDialog
import com.obnevio.scannable.TrackingHelper

class PdfExceedMaxSizeDialog(act: Activity, private val type: Type) : CommonBottomDialog(
        act, contentBtnText = act.getString(R.string.amsc_convert_feedback_advice), actionBtnText = act.resources.getString(R.string.amsc_confirm_btn), cancelable = true
) {
    enum class Type{
        IMPORT, UPLOAD, AI_IMPORT
    }

    /**
     * Set in initFeedbackPath; reading it before that throws UninitializedPropertyAccessException.
     */
    private lateinit var workOrderPath: String

    /**
     * buildUpon makes no changes here, so the Uri passed to WebActivity matches the parsed path.
     */
    private fun commitWordOrder() {
        val builder = Uri.parse(workOrderPath).buildUpon()
        val intent = WebActivity.createWorkOrderIntent(activity, builder.build(), true)
        activity.startActivity(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before initView's content button can be clicked, or commitWordOrder would read
        // the uninitialized path.
        initFeedbackPath()
        initView()
        TrackingHelper.trackEvent("state_page", "file_exceed_limit", eventLabel)
    }

    private fun initFeedbackPath() {
        workOrderPath = "https://feedback.example/f/form"
    }


    private fun initView() {
        // IMPORT and AI_IMPORT share a title, and IMPORT and UPLOAD share a subtitle.
        when (type) {
            Type.IMPORT -> {
                binding.tvTitle.text = activity.getString(R.string.amsc_exceed_import_limit)
                binding.tvSubTitle.text = activity.getString(R.string.amsc_exceed_limit_convert)
            }
            Type.UPLOAD -> {
                binding.tvTitle.text = activity.getString(R.string.amsc_exceed_import_pdf_limit)
                binding.tvSubTitle.text = activity.getString(R.string.amsc_exceed_limit_convert)
            }
            Type.AI_IMPORT -> {
                binding.tvTitle.text = activity.getString(R.string.amsc_exceed_import_limit)
                binding.tvSubTitle.text = activity.getString(R.string.amsce2_open_3rd_file_exceed_limit_content)
            }
        }

        binding.btnContent.setOnClickListener {
            TrackingHelper.trackEvent("state_page", "click_feedback", eventLabel)
            // The page is started from the activity before the dialog is dismissed.
            commitWordOrder()
            dismiss()
        }

        binding.btnAction.setOnClickListener {
            dismiss()
        }
    }

    /**
     * The when expression is exhaustive over Type, so a new constant needs its own label here.
     */
    private val eventLabel: String
        get() {
            return when (type) {
                Type.IMPORT -> "file_import_limit_100mb"
                Type.UPLOAD -> "file_upload_limit_100mb"
                Type.AI_IMPORT -> "pdf_ai_file_exceed_limit"
            }
        }
}
