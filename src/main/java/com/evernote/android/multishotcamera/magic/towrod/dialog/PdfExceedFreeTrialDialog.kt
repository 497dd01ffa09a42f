/*
 * Shows a paywall bottom dialog for PDF-to-Word or PDF-to-Excel conversion, driven by the trial
 * count read from ConvertUtil.convertLimit (0 when that limit is null). onCreate wires the buttons
 * through initView and then tracks the "saw_upsell" event. The pay button dismisses the dialog,
 * tracks the event and opens the payment offer. The other button either resumes the conversion
 * through OnCancelListener or acts as cancel. The dismissConvertingDialog flag, set by each click
 * before dismiss runs, decides whether dismiss also posts DismissConvertingEvent on RxBus.
 */
package com.evernote.android.multishotcamera.magic.towrod.dialog

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import com.evernote.android.multishotcamera.R
import com.evernote.android.multishotcamera.convert.ConvertFileType
import com.evernote.android.multishotcamera.convert.ConvertInfo
import com.evernote.android.multishotcamera.magic.towrod.ConvertUtil
import com.evernote.android.multishotcamera.magic.towrod.DismissConvertingEvent
import com.obnevio.filterimage.CommonBottomDialog
import com.obnevio.scannable.TrackingHelper
import scannable.access.ScannerActions
import com.obnevio.rxbus.RxBus

class PdfExceedFreeTrialDialog(
        act: Activity,
        private val convertInfo: ConvertInfo,
        private val cancelListener: OnCancelListener
) : CommonBottomDialog(
        act,
        act.resources.getString(R.string.amsc_convert_pay_tip),
        contentBtnText = act.getString(R.string.amsc_continue_free_trial),
        actionBtnText = act.resources.getString(R.string.amsc_pay_now),
        actionBtnBgResId = R.drawable.ads_clickable_theme_rect_corner_bg,
        cancelable = true
){
    interface OnCancelListener {
        /**
         * Called only after this dialog is dismissed, and only when the trial count is above zero,
         * with that count and the same ConvertInfo.
         */
        fun continueFreeTrial(freeTrialTimes: Int, convertInfo: ConvertInfo)
    }

    // Whether dismissing this dialog also closes the converting dialog
    private var dismissConvertingDialog = true

    /**
     * Recomputed on each read, so it follows the current convertLimit; WORD with 3 trials gives
     * "pdf_to_word_free_trial_3", and any other file type gives the excel label.
     */
    private val eventLabel: String
        get() {
            val times = ConvertUtil.convertLimit?.times ?: 0
            return if (convertInfo.convertFileType == ConvertFileType.WORD) {
                "pdf_to_word_free_trial_$times"
            } else {
                "pdf_to_excel_free_trial_$times"
            }
        }

    private fun initView() {
        val times = ConvertUtil.convertLimit?.times ?: 0
        // The two branches build the same subtitle and differ only in the colour of the
        // highlighted count.
        if (times > 0) {
            val s = activity.getString(R.string.amsc_convert_pay_desc, times)
            val builder = SpannableStringBuilder(s)
            // The span covers the first occurrence of the count's digits in the formatted text;
            // for times = 12 it covers two characters.
            val start = s.indexOf("$times")
            builder.setSpan(ForegroundColorSpan(Color.parseColor("#ff26a7c7")), start, start + "$times".length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            binding.tvSubTitle.text = builder
        } else {
            val s = activity.getString(R.string.amsc_convert_pay_desc, times)
            val builder = SpannableStringBuilder(s)
            val start = s.indexOf("$times")
            builder.setSpan(ForegroundColorSpan(Color.parseColor("#ff4e28")), start, start + "$times".length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            binding.tvSubTitle.text = builder
        }

        binding.btnAction.setOnClickListener {
            // Paying ends the flow, so the converting dialog is closed as well.
            dismissConvertingDialog = true
            dismiss()
            TrackingHelper.trackEvent("Paywall", "accepted_upsell", eventLabel)
            ScannerActions.openPaymentWithOffer(activity, eventLabel)
        }
        // With no trials left this button is relabelled as cancel.
        binding.btnContent.text = activity.getText(if (times > 0) R.string.amsc_continue_free_trial else R.string.amsc_cancel)
        binding.btnContent.setOnClickListener {
            TrackingHelper.trackEvent("Paywall", "continue_free_trial_upsell", eventLabel)
            // With trials left the converting dialog must stay open so the listener can resume the
            // conversion; with 0 the flag is true and dismiss closes it too.
            dismissConvertingDialog = !(times > 0)
            dismiss()
            if (times > 0) {
                cancelListener.continueFreeTrial(times, convertInfo)
            }
        }
    }

    /**
     * Dialog.cancel also ends here, so a back press posts the event whenever the flag is still
     * true, which is its initial value.
     */
    override fun dismiss() {
        super.dismiss()
        if (dismissConvertingDialog) {
            RxBus.getDefault().post(DismissConvertingEvent())
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initView()
        TrackingHelper.trackEvent("Paywall", "saw_upsell", eventLabel)
    }
}
