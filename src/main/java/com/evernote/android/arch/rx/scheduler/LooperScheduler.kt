/*
 * Provides Schedulers bound to a Looper, with one shared, lazily built instance for the main
 * looper. Undelayed work already on that looper runs synchronously and returns a no-op disposable;
 * other work, and every Worker, goes to AndroidSchedulers.from(looper).
 */
package com.evernote.android.arch.rx.scheduler

import android.os.Looper
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.internal.disposables.EmptyDisposable
import io.reactivex.plugins.RxJavaPlugins
import java.util.concurrent.TimeUnit
import kotlin.LazyThreadSafetyMode.NONE

/**
 * Runs work right away when already on the looper's thread, otherwise hands it to the fallback scheduler.
 */
class LooperScheduler private constructor(private val fallback: Scheduler, private val looper: Looper) : Scheduler() {

    companion object {

        /**
         * NONE mode means first access is not synchronized.
         */
        private val mainThreadLazy = lazy(NONE) { createScheduler(Looper.getMainLooper()) }

        val mainThread: Scheduler
            get() = mainThreadLazy.value

        fun createScheduler(looper: Looper): Scheduler = LooperScheduler(AndroidSchedulers.from(looper), looper)
    }

    override fun scheduleDirect(run: Runnable): Disposable {
        return if (looper == Looper.myLooper()) {
            // Runs inline through RxJavaPlugins.onSchedule so any installed schedule hook still
            // wraps the task; the returned disposable cannot cancel it because it has already
            // finished.
            RxJavaPlugins.onSchedule(run).run()
            EmptyDisposable.INSTANCE
        } else {
            fallback.scheduleDirect(run)
        }
    }

    override fun scheduleDirect(run: Runnable, delay: Long, unit: TimeUnit): Disposable {
        // Only a zero delay on the looper's thread runs inline; a 10 ms delay, for example, is
        // always posted to the fallback.
        return if (delay == 0L && looper == Looper.myLooper()) {
            scheduleDirect(run)
        } else {
            fallback.scheduleDirect(run, delay, unit)
        }
    }

    /**
     * Workers get no inline path; operators that use createWorker, such as observeOn, always post
     * through the fallback.
     */
    override fun createWorker(): Scheduler.Worker = fallback.createWorker()
}
