/*
 * Reports the outcome of a delete operation: success or failure.
 */
package com.evernote.android.multishotcamera

interface DeleteCallback {

    /**
     * 删除成功
     */
    fun onSuccess()

    /**
     * 删除失败
     */
    fun onFailure()
}
