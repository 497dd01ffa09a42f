package com.evernote.android.arch.rx.scheduler

import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers as RxSchedulers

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
    }
}
