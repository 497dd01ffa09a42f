/*
 * Wraps a PdfFormat and passes itself to a new PdfHelper, which builds the PDF and delivers the
 * file as a Single.
 */
package com.evernote.android.multishotcamera.util.pdf

import android.content.ContextWrapper
import com.itextpdf.text.Rectangle
import java.io.File
import io.reactivex.Single

data class PdfCreationParams(val format: PdfFormat) {

    fun create(contextWrapper: ContextWrapper): Single<File> {
        return PdfHelper(contextWrapper).createPdf(this)
    }

    /**
     * Image paths are supplied by the caller; the optional arguments fall back to an empty name,
     * no page size, no file path and no compression.
     */
    fun create(contextWrapper: ContextWrapper,
               imagesPaths: ArrayList<String>,
               useDocName: Boolean,
               docName: String = "",
               reqPageSize: Rectangle? = null,
               filePath: String? = null,
               needCompress: Boolean = false): Single<File> {
        return PdfHelper(contextWrapper).createPdf(this, imagesPaths, useDocName, docName, reqPageSize, filePath, needCompress)
    }
}
