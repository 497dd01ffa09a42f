/*
 * Receives the bytes sent so far, the total, and whether they match.
 */
package com.evernote.android.multishotcamera.magic.towrod.http

interface UploadProgressListener {

    fun onProgress(currentBytesCount: Long, totalBytesCount: Long, done: Boolean)
}
