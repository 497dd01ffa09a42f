package com.evernote.android.arch.rx.scheduler

import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers as RxSchedulers
import java.util.concurrent.Executors

abstract class Schedulers {

    companion object {

        /**
         * This is the inline-capable looper scheduler, not the plain Android main-thread
         * scheduler.
         */
        val mainThread: Scheduler
            @JvmStatic get() = LooperScheduler.mainThread

        val io: Scheduler
            @JvmStatic get() = RxSchedulers.io()

        /**
         * Database work runs on one thread of its own; work that belongs to a transaction has a
         * second one, so it is never queued behind plain reads and writes.
         */
        private val dbScheduler by lazy { RxSchedulers.from(Executors.newSingleThreadExecutor { Thread(it, "db") }) }
        private val dbTransactionScheduler by lazy { RxSchedulers.from(Executors.newSingleThreadExecutor { Thread(it, "db-transaction") }) }

        @JvmStatic
        fun mainThread(): Scheduler = mainThread

        @JvmStatic
        fun io(): Scheduler = io

        /** Work off the main thread (network and disk). */
        @JvmStatic
        fun background(): Scheduler = io

        /** The scheduler for work that ends in the UI: the plain Android main thread. */
        @JvmStatic
        fun defaultScheduler(): Scheduler = AndroidSchedulers.mainThread()

        @JvmStatic
        fun db(inTransaction: Boolean): Scheduler = if (inTransaction) dbTransactionScheduler else dbScheduler
    }
}
