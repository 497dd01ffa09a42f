/*
 * A daily job asks the host for its session to decide whether collection is still blocked, and it
 * stops recurring once it is not. Each run gets the manager through create(), and evaluateBlock
 * turns the session into a Result, which becomes CANCEL or SUCCESS. Scheduler adds the daily
 * request only when none exists for the tag. startNow triggers a single immediate run.
 */
package com.evernote.android.collect

import android.util.Log
import app.collect.CollectEntryResult
import app.logging.LogForest
import com.evernote.android.job.DailyJob
import com.evernote.android.job.Job
import com.evernote.android.job.JobManager
import com.evernote.android.job.JobRequest
import java.util.concurrent.TimeUnit

class UnblockCollectJob : DailyJob() {

    override fun onRunDailyJob(params: Job.Params): DailyJobResult {
        var result = DailyJobResult.SUCCESS

        try {
            if (LogForest.isLoggable(Log.DEBUG, null)) {
                LogForest.log(Log.DEBUG, null, null, "UnblockCollectJob - start")
            }

            // If the process started only for this job, this may build the manager. The exception
            // create() throws when the application does not implement HostProvider is caught
            // below.
            val advisor = CollectManager.create(context)

            when (evaluateBlock(advisor)) {
                Result.UNBLOCKED -> {
                    if (LogForest.isLoggable(Log.DEBUG, null)) {
                        LogForest.log(Log.DEBUG, null, null, "UnblockCollectJob - unblocked")
                    }
                    // CANCEL stops the daily job, so it does not run again until it is scheduled
                    // again.
                    result = DailyJobResult.CANCEL
                }

                Result.POSSIBLY_BLOCKED -> {
                    if (LogForest.isLoggable(Log.DEBUG, null)) {
                        LogForest.log(Log.DEBUG, null, null, "UnblockCollectJob - possibly blocked")
                    }

                    result = DailyJobResult.SUCCESS
                }
            }
        } catch (e: Exception) {
            LogForest.log(Log.ERROR, null, e, null)
            result = DailyJobResult.SUCCESS
        }

        return result

    }

    /**
     * This method is public and has side effects, so any caller that gets a null session also
     * clears the blocked date and queues an upload.
     */
    fun evaluateBlock(collectManager: CollectManager): Result {
        val sessionResult = collectManager.appAdapter.getSession()
        // Only a null session counts as unblocked: it clears the blocked date and starts an
        // immediate upload. BLOCKED keeps the job running.
        return when (sessionResult) {
            CollectEntryResult.BLOCKED -> {
                Result.POSSIBLY_BLOCKED
            }
            null -> {
                collectManager.storage.clearBlockedDate()
                collectManager.scheduleUpload(ScanType.IMMEDIATELY, emptyList())
                Result.UNBLOCKED
            }
            else -> Result.POSSIBLY_BLOCKED
        }
    }

    enum class Result {
        UNBLOCKED, POSSIBLY_BLOCKED
    }

    companion object Scheduler {

        private const val TAG = "UnblockCollectJob"

        fun startNow() {
            // This runs once now and does not touch the daily request.
            DailyJob.startNowOnce(JobRequest.Builder(TAG))
        }

        fun schedule() {
            // The tag check stops a second daily request from being added. The window is 9 to 10
            // hours after midnight: 32,400,000 to 36,000,000 ms.
            if (JobManager.instance().getAllJobRequestsForTag(TAG).isEmpty()) {
                val hours = TimeUnit.HOURS
                DailyJob.schedule(JobRequest.Builder(TAG), hours.toMillis(9), hours.toMillis(10))

                if (LogForest.isLoggable(Log.INFO, null)) {
                    LogForest.log(Log.INFO, null, null, "UnblockCollectJob - scheduled")
                }
            } else {
                if (LogForest.isLoggable(Log.INFO, null)) {
                    LogForest.log(Log.INFO, null, null, "UnblockCollectJob - already scheduled")
                }
            }
        }
    }
}
