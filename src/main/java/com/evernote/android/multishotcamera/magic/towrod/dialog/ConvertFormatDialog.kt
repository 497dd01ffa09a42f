/*
 * Shows a bottom-anchored, full-width choice dialog for one Convert record, with cancel,
 * convert-to-Word and convert-to-Excel buttons. onCreate sets the layout and window look before
 * initView wires the buttons, because the views exist only after setContentView. Each conversion
 * button closes the dialog first and then hands the record to the matching OnClickListener method.
 * Cancel, back and touches outside only close it.
 */
package com.evernote.android.multishotcamera.magic.towrod.dialog

import android.app.Activity
import android.app.AlertDialog
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import com.evernote.android.multishotcamera.R
import com.evernote.android.multishotcamera.database.Convert

class ConvertFormatDialog(activity: Activity, private val convert: Convert, private val clickListener: OnClickListener) : AlertDialog(activity, R.style.cmn_free_trial_Dialog) {

    private fun initView() {
        findViewById<View>(R.id.amsc_convert_format_cancel).setOnClickListener {
            dismiss()
        }

        findViewById<View>(R.id.amsc_convert_to_word).setOnClickListener {
            dismiss()
            clickListener.onConvertToWordClick(convert)
        }

        findViewById<View>(R.id.amsc_convert_to_excel).setOnClickListener {
            dismiss()
            clickListener.onConvertToExcelClick(convert)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.amsc_dialog_convert_format)
        window?.apply {
            setGravity(Gravity.BOTTOM)
        }

        // Replaces the default dialog background with transparency, so only what the layout draws
        // is visible.
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        val params = window?.attributes
        params?.width = ViewGroup.LayoutParams.MATCH_PARENT
        params?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window?.attributes = params

        setCanceledOnTouchOutside(true)
        setCancelable(true)
        initView()
    }

    interface OnClickListener {
        fun onConvertToWordClick(convert: Convert)
        fun onConvertToExcelClick(convert: Convert)
    }
}
