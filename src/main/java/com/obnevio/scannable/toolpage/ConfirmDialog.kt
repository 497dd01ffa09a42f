/*
 * Shows a bottom-anchored, full-width confirmation sheet. The cancel button only closes it, while
 * the confirm button closes it and then runs the optional callback. Since the callback is wired
 * only through the button listeners set in onCreate, it can fire only after the dialog is shown.
 */
package com.obnevio.scannable.toolpage

import android.app.Activity
import android.app.AlertDialog
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.Button
import com.obnevio.scannable.R as ScannableR

class ConfirmDialog(activity: Activity, private val confirmCallback: (() -> Unit)?) :
    AlertDialog(activity, ScannableR.style.amsc_free_trial_Dialog){

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ScannableR.layout.tool_page_camera_exit_dialog)

        window?.apply {
            setGravity(Gravity.BOTTOM)
            val params = attributes
            params.width = WindowManager.LayoutParams.MATCH_PARENT
            params.height = WindowManager.LayoutParams.WRAP_CONTENT
            attributes = params
        }

        // Back presses and outside taps are ignored, so the two buttons are the only way to close
        // the sheet.
        setCanceledOnTouchOutside(false)
        setCancelable(false)

        findViewById<Button>(ScannableR.id.btn_cancel)?.setOnClickListener { onCancelClicked(it) }
        findViewById<Button>(ScannableR.id.btn_confirm)?.setOnClickListener { onConfirmClicked(it) }
    }

    private fun onCancelClicked(view: View) {
        this.dismiss()
    }

    private fun onConfirmClicked(view: View) {
        this.dismiss()
        confirmCallback?.invoke()
    }

}
