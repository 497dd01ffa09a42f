/*
 * Shows a full-width progress dialog for PDF export that the user cannot cancel, and updates it
 * from bus events. It subscribes to the default RxBus when created and unsubscribes when detached
 * from its window, so events reach it only while it is attached. Each PdfBusEvent carries one
 * string: a value ending in .pdf fills the filename view, and anything else replaces the progress
 * text.
 */
package com.evernote.android.multishotcamera.magic

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import android.widget.TextView
import androidx.annotation.Keep
import com.evernote.android.multishotcamera.util.pdf.PdfBusEvent
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.scannable.R
import com.obnevio.rxbus.RxBus

class PdfExportProgressDialog(activity: Activity) : AlertDialog(activity, R.style.amsc_free_trial_Dialog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        RxBus.getDefault().register(this)
        setContentView(R.layout.export_pdf_progress_dialog)

        window?.apply {
            setGravity(Gravity.CENTER)
            val attr = attributes
            attr.width = WindowManager.LayoutParams.MATCH_PARENT
            attr.height = WindowManager.LayoutParams.WRAP_CONTENT
            attributes = attr
        }

        setCanceledOnTouchOutside(false)
        setCancelable(false)

        // Initial progress text, kept until the first event that does not end in .pdf arrives.
        findViewById<TextView>(R.id.tv_progress)?.text = "0%"
    }

    override fun onDetachedFromWindow() {
        RxBus.getDefault().unregister(this)
        super.onDetachedFromWindow()
    }

    @RxBusSubscribe(sticky = true)
    @Keep
    @SuppressLint("SetTextI18n")
    fun receivePdfProgress(event: PdfBusEvent) {

        // The match ignores case, so report.PDF also counts as a filename. Any other string, such
        // as 42%, is shown as progress exactly as received.
        if (event.content.endsWith(".pdf", true)) {
            // It indicates file path
            findViewById<TextView>(R.id.tv_filename)?.let {
                it.text = event.content
            }
        } else {
            // It indicates progress
            findViewById<TextView>(R.id.tv_progress)?.let {
                it.text = event.content
            }
        }
    }
}
