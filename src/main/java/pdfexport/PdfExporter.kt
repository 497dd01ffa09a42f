/*
 * Turns a list of image paths into an A4 portrait PDF. PdfCreationParams builds it on the IO
 * scheduler. The result is delivered on the main thread, where it is logged and forwarded to the
 * PdfCallback as an absolute path or an error.
 */
package pdfexport

import android.app.Activity
import android.util.Log

import com.evernote.android.multishotcamera.util.pdf.PdfCreationParams
import com.evernote.android.multishotcamera.util.pdf.PdfFormat

import app.logging.LogForest

import java.io.File
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Create a pdf file from a list of images
 */
object PdfExporter {

    private fun handleSuccess(callback: PdfCallback, pdfFile: File) {
        // Logging is guarded by isLoggable, so the message string is built only when INFO is
        // enabled.
        if (LogForest.isLoggable(Log.INFO, null)) {
            LogForest.log(Log.INFO, null, null, pdfFile.toString())
        }
        callback.onSuccess(pdfFile.absolutePath)
    }

    private fun handleFailure(callback: PdfCallback, e: Throwable) {
        if (LogForest.isLoggable(Log.ERROR, null)) {
            LogForest.log(Log.ERROR, null, null, e.toString())
        }
        callback.onFail(e)
    }

    fun exportPdf(activity: Activity, selectedImgs: ArrayList<String>, callback: PdfCallback) {
        PdfCreationParams(PdfFormat.A4_VERTICAL)
            .create(activity.application, selectedImgs, true)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                handleSuccess(callback, it)
            }, {
                handleFailure(callback, it)
            })
    }
}
