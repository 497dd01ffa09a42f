/*
 * Shows a centred, cancelable upgrade dialog tied to the ocr_quota_insufficient offer code. Each
 * Paywall event is logged for basic_user with that code: saw_upsell on create, dismissed_upsell
 * from the cancel button and accepted_upsell from the upgrade button. Each button then dismisses
 * the dialog and calls the matching InsufficientListener method.
 */
package com.evernote.android.multishotcamera.view

import android.app.Activity
import android.app.AlertDialog
import android.os.Bundle
import android.view.Gravity
import android.widget.TextView

import com.evernote.android.multishotcamera.R
import com.obnevio.scannable.TrackingHelper

import java.util.HashMap

class OcrInsufficientDialog(activity: Activity, private val insufficientListener: InsufficientListener) : AlertDialog(activity, R.style.amsc_free_trial_Dialog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.amsc_insufficient_dialog)
        window?.apply {
            setGravity(Gravity.CENTER)
        }
        // Closing by back press or outside tap calls neither listener method and logs nothing, so
        // cancel() does not run for every way of closing.
        setCanceledOnTouchOutside(true)
        setCancelable(true)

        initView()

        TrackingHelper.trackEventWithExtra("Paywall", "saw_upsell", "basic_user", getOfferCode())
    }

    /**
     * Builds a new map on every call, so each tracking event gets its own instance.
     */
    private fun getOfferCode(): Map<String, String> {
        val map = HashMap<String, String>()
        map["offercode"] = "ocr_quota_insufficient"
        return map
    }

    private fun initView() {
        findViewById<TextView>(R.id.insufficient_cancel)?.apply {
            setOnClickListener {
                TrackingHelper.trackEventWithExtra("Paywall", "dismissed_upsell", "basic_user", getOfferCode())
                dismiss()
                insufficientListener.cancel()
            }
        }

        findViewById<TextView>(R.id.insufficient_upgrade)?.apply {
            setOnClickListener {
                TrackingHelper.trackEventWithExtra("Paywall", "accepted_upsell", "basic_user", getOfferCode())
                dismiss()
                insufficientListener.upgrade()
            }
        }
    }

    interface InsufficientListener {
        fun upgrade()
        fun cancel()
    }

}
