package com.evernote.android.multishotcamera

import com.evernote.android.multishotcamera.database.Document

/**
 * Success, plus a failure method that does nothing unless overridden.
 */
interface AddDocumentCallback {

    fun onSuccess(document: Document)

    fun onFailed(message: String? = null) {}
}
