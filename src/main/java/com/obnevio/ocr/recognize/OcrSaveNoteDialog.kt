/*
 * A bottom-anchored dialog that saves the recognized OCR images as a note in one of two ways. Each
 * button calls ScannerApi's saveNote with the images and category, records a tracking event tagged
 * with the choice, and then dismisses. The buttons respond only after onCreate has attached the
 * click listeners.
 */
package com.obnevio.ocr.recognize

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.evernote.android.multishotcamera.R
import com.obnevio.library.ocr.bean.OcrImage
import com.obnevio.scannable.TrackingHelper
import scanner.api.ScannerApi

class OcrSaveNoteDialog(context: Context, private val ocrImages: ArrayList<OcrImage>, private val category: String) :
        AlertDialog(context, R.style.cmn_free_trial_Dialog), View.OnClickListener {

    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.btn_save_text_and_image -> {
                // Both branches pass an empty string as the second argument. Only the last flag
                // differs: false here, and true for the text-only button.
                ScannerApi.ScannerApiHolder.get().saveNote(ocrImages, "", category, false)
                TrackingHelper.trackEvent(category, "click_save_to_yxbj","text_and_photos")
                dismiss()
            }
            R.id.btn_save_text_only -> {
                ScannerApi.ScannerApiHolder.get().saveNote(ocrImages, "", category, true)
                TrackingHelper.trackEvent(category, "click_save_to_yxbj","text_only")
                dismiss()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ocr_save_note_dialog)
        val window = window
        window?.setGravity(Gravity.BOTTOM)
        // The transparent window background means only the layout's own background is drawn around
        // the content.
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        val params = window?.attributes
        // The values -1 and -2 are the LayoutParams constants MATCH_PARENT and WRAP_CONTENT, so
        // the dialog spans the full width and is only as tall as its content.
        params?.width = -1
        params?.height = -2
        window?.attributes = params
        setCancelable(true)

        val btnSaveTextAndImage = findViewById<TextView>(R.id.btn_save_text_and_image)
        // If the layout lacks the id, findViewById returns null and the safe call skips wiring
        // that button.
        btnSaveTextAndImage?.setOnClickListener(this)
        val btnSaveTextOnly = findViewById<TextView>(R.id.btn_save_text_only)
        btnSaveTextOnly?.setOnClickListener(this)
    }
}
