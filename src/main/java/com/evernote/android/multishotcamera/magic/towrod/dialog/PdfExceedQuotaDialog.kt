/*
 * Shows a bottom dialog when a conversion's upload quota is exceeded, with fixed text passed to
 * CommonBottomDialog. onCreate wires the two buttons and then tracks "show_exceed". The cancel
 * button tracks its click and dismisses. The pay button dismisses, tracks its click and opens the
 * payment offer. Each event uses a label chosen by the conversion's file type.
 */
package com.evernote.android.multishotcamera.magic.towrod.dialog

import android.app.Activity
import android.os.Bundle
import com.evernote.android.multishotcamera.R
import com.evernote.android.multishotcamera.convert.ConvertFileType
import com.evernote.android.multishotcamera.convert.ConvertInfo
import com.obnevio.filterimage.CommonBottomDialog
import com.obnevio.scannable.TrackingHelper
import scannable.access.ScannerActions

class PdfExceedQuotaDialog(
    act: Activity,
    private val convertInfo: ConvertInfo
) : CommonBottomDialog(
    act,
    title = act.resources.getString(R.string.amsc_exceed_upload_quota_title),
    subTitle = act.resources.getString(R.string.amsc_exceed_upload_quota_desc),
    contentBtnText = act.getString(R.string.amsc_cancel),
    actionBtnText = act.resources.getString(R.string.amsc_pay_now),
    actionBtnBgResId = R.drawable.ads_clickable_theme_rect_corner_bg,
    cancelable = true
) {

    private fun initView() {
        binding.btnContent.setOnClickListener {
            TrackingHelper.trackEvent("state_page", "click_exceed_cancel", trackLabel)
            dismiss()
        }
        // The dialog is dismissed before the payment screen opens, so it is gone when the user
        // returns.
        binding.btnAction.setOnClickListener {
            dismiss()
            TrackingHelper.trackEvent("state_page", "click_exceed_update", trackLabel)
            ScannerActions.openPaymentWithOffer(activity, trackLabel)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initView()
        TrackingHelper.trackEvent("state_page", "show_exceed", trackLabel)
    }

    /**
     * WORD gives "pdf_to_word_quota_exceed"; any other file type gives the excel label.
     */
    private val trackLabel: String
        get() {
            return if (convertInfo.convertFileType == ConvertFileType.WORD) {
                "pdf_to_word_quota_exceed"
            } else {
                "pdf_to_excel_quota_exceed"
            }
        }
}
