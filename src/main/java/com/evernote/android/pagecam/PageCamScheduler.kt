/*
 * Runs PageCamEngine operations on one dedicated HandlerThread scheduler and delivers each result
 * on the computation pool. Each operation sets the scan mode on the shared engine, runs the
 * caller's block, then sets CPU use and releases the engine, so engine state does not carry over
 * between operations.
 */
package com.evernote.android.pagecam

import android.content.Context
import android.os.HandlerThread
import com.evernote.BCTransformExtension
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object PageCamScheduler {
    /**
     * This is read when each Single subscribes, not when runOnWorker is called, so setInstructor
     * also affects work that has not yet subscribed.
     */
    private var instructor: PageCamEngine = PageCamEngineImpl()

    /**
     * The thread is started here, and every runOnWorker operation shares its looper, so operations
     * run one at a time.
     */
    private val workerScheduler: Scheduler = AndroidSchedulers.from(HandlerThread("PageCam-Worker").apply { start() }.looper)
    private var scheduler: Scheduler = workerScheduler

    /**
     * Executes [block] with the instructor on the PageCam worker thread, configured for [mode].
     * The result is delivered on the computation scheduler.
     */
    fun <T> runOnWorker(
        mode: ScanMode,
        transformMode: Boolean,
        block: (PageCamEngine) -> T
    ): Single<T> {
        return Single.fromCallable {
            //Obtain a model, perform the operation and clean up
            try {
                instructor.setScanMode(mode, transformMode)
                block.invoke(instructor)
            } finally {
                // The nested finally makes release run even if setUseCpu throws, and both run even
                // if block throws.
                try {
                    instructor.setUseCpu(true)
                } finally {
                    instructor.release()
                }
            }
        }.subscribeOn(scheduler).observeOn(Schedulers.computation())
    }

    fun setInstructor(instructor: PageCamEngine) {
        this.instructor = instructor
    }

    fun setTransformEnabled(enabled: Boolean) {
        BCTransformExtension.setCallerQuiet(enabled)
    }

    fun initTransform(context: Context, enabled: Boolean) {
        BCTransformExtension.setSensorsActive(context, enabled)
    }
}
