/*
 * Saves OCR output as a note and can show a confirmation dialog afterwards. saveNoteAutomatically
 * picks the save format, merging several files into one PDF or passing images straight through,
 * then hands ExportModel objects to the scanner API. showAutoSaveNoteSuccessDialog works on its
 * own: it builds, shows and sizes a small dialog for a given note guid and records tracking events
 * for showing, tapping and cancelling.
 */
package com.obnevio.scannable.note

import android.app.Activity
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import com.evernote.android.multishotcamera.R
import com.evernote.android.multishotcamera.view.FileType
import com.evernote.util.ToastUtils
import com.obnevio.library.ocr.bean.ExportModel
import com.obnevio.library.ocr.bean.OcrImage
import com.obnevio.library.ocr.ui.OcrSaveNoteSuccessDialog
import com.obnevio.scannable.TrackingHelper
import app.AppContext
import pdfexport.PdfCallback
import pdfexport.PdfExporter
import scanner.api.ScannerApi

/** 负责OCR结果自动存笔记及保存成功弹窗 */
object AutoSaveNoteManager {
    /** 将多个文件存成一个笔记*/
    fun saveNoteAutomatically(
            activity: Activity,
            paths: ArrayList<String>,
            fileType: FileType,
            trackLabel: String
    ) {
        // An empty selection only shows a toast and saves nothing.
        if (paths.isEmpty()) {
            ToastUtils.showLong(R.string.ocr_toast_please_select_one_item)
            return
        }

        var fileType = fileType
        // AUTO resolves by count: one path is saved as an image, while two or more paths are
        // merged into a PDF.
        if (fileType == FileType.AUTO) {
            fileType = if (paths.size == 1) {
                FileType.IMAGE
            } else {
                FileType.PDF
            }
        }
        if (fileType == FileType.PDF) {
            // PDF export reports back through the callback. On failure a toast is shown and no
            // note is saved; on success the single PDF is saved as one note.
            PdfExporter.exportPdf(activity, paths, object : PdfCallback{
                override fun onFail(error: Throwable) {
                    error.printStackTrace()
                    ToastUtils.showLong(R.string.amsc_toast_generate_pdf_fail)
                }

                override fun onSuccess(pdfPath: String) {
                    val pdf: ExportModel = ExportModel().apply {
                        filePath = pdfPath
                    }
                    ScannerApi.ScannerApiHolder.get().saveNote(
                            arrayListOf<ExportModel>(pdf), "", trackLabel, false, true,
                    )
                }
            })
        } else {
            if (paths.isNotEmpty()) {
                val imageList: ArrayList<ExportModel> = arrayListOf()
                for (path in paths) {
                    // Each path becomes an OcrImage added to the list as an ExportModel, so one
                    // note holds all the images in path order.
                    val exportModel = OcrImage().apply {
                        filePath = path
                    }
                    imageList.add(exportModel)
                }
                ScannerApi.ScannerApiHolder.get().saveNote(
                        imageList, "", trackLabel, false, true)
            }
        }
    }
    /** 显示自动存笔记成功的弹窗 */
    fun showAutoSaveNoteSuccessDialog(
            activity: Activity,
            trackLabel: String,
            noteGuid: String
    ) {
        // Inflated with the application context and no parent, then hosted by a dialog built on
        // the activity.
        val view =
            LayoutInflater.from(AppContext.getContext())
                .inflate(R.layout.ocr_dialog_auto_save_note, null)

        val alertDialog =
            AlertDialog.Builder(activity).setView(view).setIcon(R.drawable.ic_saved).create()

        // Cancelling the dialog, for example by tapping outside it or pressing back, is tracked as
        // click_grey_area.
        alertDialog.setOnCancelListener {
            TrackingHelper.trackEvent("auto_save_to_yxbj_success", "click_grey_area", trackLabel)
        }

        val mLinearLayout = view.findViewById<LinearLayout>(R.id.saved_to_yxbj)
        // Tapping the saved row opens the follow-up dialog for the same note, tracks the click and
        // closes this dialog.
        mLinearLayout.setOnClickListener {
            OcrSaveNoteSuccessDialog(activity, trackLabel, noteGuid).show()
            TrackingHelper.trackEvent("auto_save_to_yxbj_success", "click_saved", trackLabel)
            alertDialog.dismiss()
        }

        alertDialog.show()
        // The show event carries the note guid as note_id.
        val map: MutableMap<String, String> = HashMap()
        map["note_id"] = noteGuid
        TrackingHelper.trackEventWithExtra("auto_save_to_yxbj_success", "show", trackLabel, map)

        // Background, width and centring are set on the window after show(), and the height
        // follows the content.
        alertDialog.window?.run {
            setBackgroundDrawableResource(R.color.amsc_magic_blue)
            setLayout(
                activity.resources.getDimensionPixelSize(R.dimen.ui_250_dp),
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            setGravity(Gravity.CENTER)
        }
    }
}
