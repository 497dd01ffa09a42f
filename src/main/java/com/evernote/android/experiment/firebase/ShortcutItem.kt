package com.evernote.android.experiment.firebase

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters

/**
 * Background work run after an app upgrade: fetches the experiment allocation again, skipping any
 * cached one.
 */
internal class ShortcutItem(context: Context, params: WorkerParameters) : Worker(context, params) {

    override fun doWork(): Result {
        FirebaseExperimentManager().fetchAllocation(true).blockingAwait()
        return Result.success()
    }
}
