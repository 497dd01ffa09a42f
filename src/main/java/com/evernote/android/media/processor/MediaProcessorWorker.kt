/*
 * Starts one HandlerThread whose looper backs the Rx dispatcher. The init block must precede
 * dispatcher so that the looper exists when the scheduler is built.
 */
package com.evernote.android.media.processor

import android.os.HandlerThread
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers

object MediaProcessorWorker: MediaProcessorWorker2 {

    private val thread = HandlerThread("MediaProcessorWorker")

    init{
        thread.start()
    }  

    override val dispatcher: Scheduler = AndroidSchedulers.from(thread.looper)
    override val isOnWorkerThread: Boolean
        get() = (Thread.currentThread() == thread)
}
