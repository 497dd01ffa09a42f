/*
 * Shows a centered, full-width, non-cancelable importing dialog and logs a tracking event when it
 * is created.
 */
package com.evernote.android.multishotcamera.magic.towrod.dialog

import android.app.Activity
import android.app.AlertDialog
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import android.widget.TextView

import com.obnevio.scannable.R
import com.obnevio.scannable.TrackingHelper

class ImportingDialog(
    activity: Activity,
    private val cancelListener: OnCancelListener?
) : AlertDialog(activity, R.style.amsc_free_trial_Dialog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.pdf_importing_dialog)
        window?.run {
            setGravity(Gravity.CENTER)
            val lp = attributes
            lp.width = WindowManager.LayoutParams.MATCH_PARENT
            // Height wraps the content, so only the width spans the screen, unlike the full-screen
            // windows of the other dialogs here.
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT
            attributes = lp
        }
        setCanceledOnTouchOutside(false)
        setCancelable(false)

        // The cancel text is the only exit. It dismisses first and then notifies the listener, and
        // it skips the listener if it is null.
        findViewById<TextView>(R.id.tv_cancel)?.setOnClickListener {
            dismiss()
            cancelListener?.onCancelClick()
        }
        TrackingHelper.trackEvent(
            "state_page",
            "click_import_loading",
            ""
        )
    }

    interface OnCancelListener {
        fun onCancelClick()
    }
}
