/*
 * Callback for a watermark operation: success with a flag, or an error.
 */
package com.evernote.android.multishotcamera.magic

interface WaterMarkCallback {
    fun onSuccess(needCome: Boolean)

    fun onError()
}
