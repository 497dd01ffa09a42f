/*
 * Callback contract for a task that reports integer progress, then either an error or completion.
 */
package com.evernote.android.multishotcamera.magic.towrod.http

import java.io.IOException

abstract class ProgressCallBack {
    abstract fun onProgress(progress: Int)
    abstract fun onError(e: Throwable)
    @Throws(IOException::class)
    abstract fun onCompleted()
}
