/*
 * Export file types, each with its file extension written without a dot.
 */
package com.evernote.android.multishotcamera.magic

enum class ExportFileType(val extension: String) {
    EXPORT_TYPE_TXT("txt"),
    EXPORT_TYPE_WORD("docx"),
    EXPORT_TYPE_PDF("pdf")
}
