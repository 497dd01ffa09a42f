package com.evernote.android.multishotcamera

import com.evernote.android.multishotcamera.database.Image

/**
 * Success only; a list is passed, so several images can arrive at once.
 */
interface AddImageCallback {

    fun onSuccess(images: List<Image>)
}
