/*
 * Abstracts building a PDF from image paths; the Factory always returns a PdfCreatorIText for the
 * given context.
 */
package pdfexport

import android.content.Context

import com.evernote.android.multishotcamera.util.pdf.PdfCreationParams
import com.evernote.android.multishotcamera.util.pdf.PdfCreatorIText
import com.itextpdf.text.Rectangle

import java.io.File

interface PdfCreator {

    /**
     * Implementations may throw any Exception, so callers must handle failure.
     */
    @Throws(Exception::class)
    fun createDocument(paths: List<String>, params: PdfCreationParams, pdfFile: File, defaultImageResId: Int, pageMargins: IntArray, defaultMediaBox: Rectangle, gravity: Boolean)

    object Factory {

        @JvmStatic
        fun create(context: Context): PdfCreator {
            return PdfCreatorIText(context)
        }
    }
}
