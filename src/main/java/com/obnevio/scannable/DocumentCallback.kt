/*
 * Callback contract through which a document pick, deletion or cancel is reported.
 */
package com.obnevio.scannable

import com.evernote.android.multishotcamera.database.Document

interface DocumentCallback {
    fun onDocumentSelected(document: Document)
    fun onDocumentDeleted(document: Document)
    fun onCancel()
}
