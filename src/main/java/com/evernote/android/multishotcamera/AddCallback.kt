/*
 * Callback pair reporting whether an add operation succeeded or failed.
 */
package com.evernote.android.multishotcamera

interface AddCallback {
    /**
     * 成功回调
     */
    fun onSuccess()

    /**
     * 失败回调
     */
    fun onFailure()
}
