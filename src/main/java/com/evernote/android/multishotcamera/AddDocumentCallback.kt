package com.evernote.android.multishotcamera

import com.evernote.android.multishotcamera.database.Document

/**
 * Success (with a null document when nothing was added), plus a failure method that does nothing
 * unless overridden.
 */
interface AddDocumentCallback {

    fun onSuccess(document: Document?)

    fun onFailed(message: String? = null) {}
}
