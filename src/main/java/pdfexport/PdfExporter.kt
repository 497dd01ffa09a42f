package pdfexport

import android.app.Activity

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
        // The check avoids building the log message when this level is off.
        if (LogForest.isLoggable(4, null)) {
            LogForest.log(4, null, null, pdfFile.toString())
        }
        callback.onSuccess(pdfFile.absolutePath)
    }

    private fun handleFailure(callback: PdfCallback, e: Throwable) {
        if (LogForest.isLoggable(6, null)) {
            LogForest.log(6, null, null, e.toString())
        }
        callback.onFail(e)
    }

    /**
     * Pages are A4 portrait. Both outcomes are logged before the callback runs, and success passes
     * the absolute path rather than the File.
     */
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
