/*
 * Delivers the loaded documents as one list in a single callback.
 */
package com.evernote.android.multishotcamera

import com.evernote.android.multishotcamera.database.Document

interface LoadCallback {

    /**
     * 加载回调
     */
    fun onResponse(documents: List<Document>)
}
