package com.evernote.android.multishotcamera

import com.evernote.android.multishotcamera.database.Image

/**
 * Success only; a list is passed, so several images can arrive at once.
 * The error paths are optional: by default nothing is reported.
 */
fun interface AddImageCallback {

    fun onSuccess(images: List<Image>)

    fun onError() {}

    fun onFailed(message: String?) {}
}
