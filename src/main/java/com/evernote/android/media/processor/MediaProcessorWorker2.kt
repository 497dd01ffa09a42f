package com.evernote.android.media.processor

import io.reactivex.Scheduler

/**
 * A worker allowing clients to access a dispatcher and perform thread assertions based
 * on the worker.
 */
interface MediaProcessorWorker2 {
    val dispatcher: Scheduler
    /**
     * checkOnWorkerThread relies on this alone, so it should be true exactly on the thread the
     * dispatcher runs work on.
     */
    val isOnWorkerThread: Boolean

    /**
     * Asserts that the current thread is the
     * [MediaProcessorWorker] thread.
     * @throws IllegalStateException
     */
    fun checkOnWorkerThread() {
        check(isOnWorkerThread) { "Expected media processor worker thread, but is ${Thread.currentThread()}" }
    }
}
