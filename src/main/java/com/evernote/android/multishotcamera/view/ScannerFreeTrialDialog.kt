/*
 * Centered alert dialog that shows how many OCR uses remain and offers continue, upgrade or close.
 * onCreate sets the layout, has initView wire the buttons and build the description, and then logs
 * a saw_upsell event. Continue and upgrade log the same accepted_upsell event, call their listener
 * method and dismiss, while close logs dismissed_upsell. The count comes from a connector kept in
 * a shared holder and created from the application object on first use.
 */
package com.evernote.android.multishotcamera.view

import android.app.Activity
import android.app.AlertDialog
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.widget.ImageView
import android.widget.TextView

import com.evernote.android.multishotcamera.R
import com.obnevio.library.ocr.bean.ScannerUser
import com.obnevio.selroria.EventTracker
import com.obnevio.scannable.connector.IAppCameraConnector

import com.evernote.Evernote

class ScannerFreeTrialDialog(val activity: Activity, private val freeTrialListener: FreeTrialListener) : AlertDialog(activity, R.style.amsc_free_trial_Dialog) {

    interface FreeTrialListener {
        fun useContinue()
        fun upgrade()
    }

    private fun initView() {
        findViewById<ImageView>(R.id.free_trial_close)?.setOnClickListener {
            EventTracker.track("Paywall","dismissed_upsell","ocr_quota_freetrial")
            dismiss()
        }
        findViewById<TextView>(R.id.free_trial_continue)?.setOnClickListener {
            EventTracker.track("Paywall","accepted_upsell","ocr_quota_freetrial")
            freeTrialListener.useContinue()
            dismiss()
        }
        findViewById<TextView>(R.id.free_trial_upgrade)?.setOnClickListener {
            EventTracker.track("Paywall","accepted_upsell","ocr_quota_freetrial")
            freeTrialListener.upgrade()
            dismiss()
        }

        // Lazily obtain the camera connector from the application
        if (IAppCameraConnector.Holder.connector == null) {
            // The cast requires the application instance to implement the connector factory;
            // otherwise it throws ClassCastException.
            IAppCameraConnector.Holder.connector = (Evernote.getInstance() as IAppCameraConnector.Factory).createConnector()
        }
        val user: ScannerUser? = IAppCameraConnector.Holder.connector!!.user()
        // A null user shows a count of 0.
        var ocrlift = user?.ocrLeft ?: 0
        val des = activity.getString(R.string.cmn_freetrial_dialog_desc,ocrlift)
        val ssb = SpannableStringBuilder(des)
        // The span covers the first place the count's digits appear in the formatted text. For
        // example, with 12 uses left it colors two characters starting where "12" first occurs.
        val idx = des.indexOf(ocrlift.toString())
        ssb.setSpan(ForegroundColorSpan(Color.parseColor("#3CC0E1")),idx,idx+ocrlift.toString().length,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        findViewById<TextView>(R.id.free_trial_desc).text = ssb
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.amsc_free_trial_dialog)
        window?.setGravity(Gravity.CENTER)
        setCanceledOnTouchOutside(true)
        setCancelable(true)

        // initView has to come after setContentView, because its findViewById calls look up views
        // in that layout.
        initView()

        EventTracker.track("Paywall","saw_upsell","ocr_quota_freetrial")
    }
}
