package com.evernote.android.multishotcamera

import com.evernote.android.multishotcamera.database.Document

/**
 * Success only; there is no failure method to report errors through.
 */
interface AddDocumentCallback {

    fun onSuccess(document: Document)
}
