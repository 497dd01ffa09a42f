/*
 * Receives the outcome of a PDF export: output path or error.
 */
package pdfexport

interface PdfCallback {
    fun onSuccess(path: String)

    fun onFail(e: Throwable)
}
