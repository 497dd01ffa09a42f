/*
 * Shows a centered, cancelable upsell dialog whose message and tracking label depend on the Type
 * given at construction. It logs a seen event when it is created and a dismissed event when the
 * exit arrow is tapped.
 */
package com.evernote.android.multishotcamera.magic.towrod.dialog

import android.app.Activity
import android.app.AlertDialog
import android.os.Bundle
import android.view.Gravity
import android.widget.ImageView
import android.widget.TextView

import com.evernote.android.multishotcamera.R
import com.obnevio.scannable.R.id
import com.obnevio.scannable.TrackingHelper

class PdfExceedAdvancedDialog(private val activity: Activity, private val type: Type): AlertDialog(activity, R.style.amsc_free_trial_Dialog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.amsc_pdf_exceed_advanced_dialog)
        window?.setGravity(Gravity.CENTER)
        // Back and outside taps also close the dialog, but they skip the exit arrow handler, so
        // they log no dismissed event.
        setCanceledOnTouchOutside(true)
        setCancelable(true)

        initView()
        TrackingHelper.trackEvent(
            "Paywall",
            "saw_upsell",
            getEventLabel()
        )
    }

    private fun initView() {
        when (type) {
            Type.FLOW -> {
                findViewById<TextView>(id.upgrade_desc)?.text = activity.getString(R.string.amsc_advanced_exceed_upload_flow)
            }
            Type.TIMES -> {
                findViewById<TextView>(id.upgrade_desc)?.text = activity.getString(R.string.amsc_advanced_exceed_limit)
            }
        }
        findViewById<ImageView>(id.icon_exit_arrow)?.setOnClickListener {
            TrackingHelper.trackEvent(
                "Paywall",
                "dismissed_upsell",
                getEventLabel()
            )
            dismiss()
        }
    }

    /**
     * This when is an expression and must be exhaustive, so any new Type needs its own label here.
     */
    private fun getEventLabel(): String {
        return when (type) {
            Type.FLOW -> "exceed_advanced_upload_flow"
            Type.TIMES -> "exceed_advanced_limit"
        }
    }

    enum class Type {
        FLOW, TIMES
    }
}
