/*
 * Watches external media images through a JobScheduler job triggered by content URIs, and hands
 * each batch of changed image URIs to CollectManager for upload. onStartJob picks a scan type from
 * the storage permission and falls back to CollectImagesJob if CollectManager throws. At the end
 * it re-registers the job, because a content trigger fires only once per schedule.
 */
package com.evernote.android.collect

import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobService
import android.content.ComponentName
import android.content.Context
import android.os.Build
import android.provider.MediaStore
import android.util.Log
import androidx.annotation.RequiresApi
import com.evernote.android.job.JobManager
import com.evernote.android.permission.Permission
import com.evernote.android.permission.PermissionManager
import app.logging.LogForest

/**
 * Responsible to listen to new images in the media folder.
 */
@RequiresApi(Build.VERSION_CODES.N)
class CollectImageUriJob : JobService() {

    override fun onStartJob(params: JobParameters): Boolean {
        try {
            val uris = params.triggeredContentUris
            if (LogForest.isLoggable(Log.DEBUG, null)) {
                LogForest.log(Log.DEBUG, null, null, "onStartJob, uris " + uris?.size)
            }
            // triggeredContentUris can be null, in which case nothing is scheduled and the job is
            // only re-registered.
            uris?.let {
                val manager = PermissionManager.create3(application)
                val type = if (manager.hasPermission(Permission.STORAGE)) {
                    ScanType.FULL_PIPELINE
                } else {
                    ScanType.IMMEDIATELY
                }
                JobManager.create(applicationContext)
                try {
                    CollectManager.create(this).scheduleUpload(type, uris.toList())
                } catch (e: Throwable) {
                    CollectImagesJob.schedule(type, uris.toList())
                }
            }
        } catch (e: Throwable) {
            // Error reporting is best effort; a failure there is swallowed so that logging still
            // happens.
            try {
                CollectManager.create(applicationContext).reportError(e)
            } catch (e: Throwable) {
                // ignored
            }

            try {
                LogForest.log(Log.ERROR, null, e, null)
            } catch (e: Throwable) {
                // If even logging fails, the job is still re-registered before the error is
                // rethrown, so monitoring continues.
                scheduleJob(this)
                throw e
            }
        }
        scheduleJob(this)
        // Returning false tells JobScheduler that no work continues in the background after this
        // method returns.
        return false
    }

    override fun onStopJob(params: JobParameters): Boolean {
        return false
    }

    companion object {
        private val JOB_ID = 0x40000005

        /**
         * Schedule a job that jobs on new images in the system.
         *
         * Only one job gets scheduled with the given [JOB_ID].
         */
        fun scheduleJob(context: Context) {
            val scheduler = context.getSystemService(JobScheduler::class.java)

            // Cancelling any pending job with the same ID first leaves at most one registration,
            // with a fresh trigger for descendants of the external images URI.
            if (scheduler!!.getPendingJob(JOB_ID) != null) {
                scheduler.cancel(JOB_ID)
            }

            scheduler.schedule(JobInfo.Builder(JOB_ID, ComponentName(context, CollectImageUriJob::class.java))
                .addTriggerContentUri(JobInfo.TriggerContentUri(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, JobInfo.TriggerContentUri.FLAG_NOTIFY_FOR_DESCENDANTS))
                .build())

            if (LogForest.isLoggable(Log.DEBUG, null)) {
                LogForest.log(Log.DEBUG, null, null, "Scheduled CollectImageUriJob")
            }
        }
    }
}
