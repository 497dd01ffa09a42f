/*
 * Runs a daily maintenance job that removes every stored media item whose decision is not ACTIVE
 * and then deletes any file in the storage directory that no remaining item owns. One reactive
 * chain does this in order: clean up storage, load items, remove the inactive ones, reload, then
 * sweep the directory. The two counters are instance fields filled while the chain runs and read
 * afterwards only for logging.
 */
package com.evernote.android.collect

import android.util.Log
import com.evernote.android.job.DailyJob
import com.evernote.android.job.JobManager
import com.evernote.android.job.JobRequest
import com.evernote.android.media.processor.FileSuffix
import com.evernote.android.media.processor.MediaProcessorDecision
import com.evernote.android.media.processor.MediaProcessorItem
import com.evernote.android.media.processor.MediaProcessorPipeline
import app.logging.LogForest
import io.reactivex.Completable
import java.util.concurrent.TimeUnit
import io.reactivex.schedulers.Schedulers

class CollectCleanUpJob : DailyJob() {

    /**
     * Counts items passed to removeItem; it is raised when the chain maps an item, before that
     * item's removal completes.
     */
    private var removedItems = 0
    private var deletedFiles = 0

    override fun onRunDailyJob(params: Params): DailyJobResult {
        if (LogForest.isLoggable(Log.DEBUG, null)) LogForest.log(Log.DEBUG, null, null, "onRunDailyJob")

        val collectManager = CollectManager.create(context)
        if (!collectManager.storage.ensureStorageDir()) {
            if (LogForest.isLoggable(Log.ERROR, null)) LogForest.log(Log.ERROR, null, null, "Storage not available")
            // Missing storage still reports SUCCESS, so the job simply waits for its next daily
            // run.
            return DailyJobResult.SUCCESS
        }

        val mediaProcessor = collectManager.mediaProcessor
        // remove inactive items, then delete all files that don't belong to a remaining item
        val success = mediaProcessor
            .cleanUpStorage()
            .andThen(mediaProcessor.loadItems())
            .flattenAsObservable { it }
            .filter { isInactive(it) }
            .flatMapCompletable { removeItem(mediaProcessor, it) }
            .andThen(mediaProcessor.loadItems())
            .flatMapCompletable { cleanUpInBackground(collectManager, mediaProcessor, it) }
            .blockingAwait(1, TimeUnit.MINUTES)

        // success is false when the chain has not finished within one minute; it only affects this
        // log line.
        if (LogForest.isLoggable(Log.DEBUG, null)) LogForest.log(Log.DEBUG, null, null, "Removed $removedItems items, success $success")

        // Assumes each removed item left one file per FileSuffix for the sweep to delete; with two
        // suffixes, 2 removed items and 7 deleted files give 3 orphans.
        val orphanedFiles = deletedFiles - removedItems * FileSuffix.values().size
        if (LogForest.isLoggable(Log.DEBUG, null)) LogForest.log(Log.DEBUG, null, null, "Deleted $orphanedFiles orphaned files")

        return DailyJobResult.SUCCESS
    }

    private fun isInactive(it: MediaProcessorItem) = it.decision != MediaProcessorDecision.ACTIVE

    private fun removeItem(
        mediaProcessor: MediaProcessorPipeline,
        it: MediaProcessorItem
    ): Completable {
        removedItems++
        return mediaProcessor.removeItem(it)
    }

    private fun cleanUpInBackground(
        collectManager: CollectManager,
        mediaProcessor: MediaProcessorPipeline,
        items: List<MediaProcessorItem>
    ): Completable {
        // fromAction defers the directory sweep until the reloaded item list arrives, so only the
        // files of items that survived removal are kept.
        return Completable.fromAction { deleteOrphanedFiles(collectManager, items, mediaProcessor) }
    }

    private fun deleteOrphanedFiles(collectManager: CollectManager, items: List<MediaProcessorItem>, mediaProcessor: MediaProcessorPipeline) {
        val storageDir = collectManager.storage.storageDir
        // Expected files are struck from this copy by File equality; whatever is left belongs to
        // no item.
        val files = storageDir.listFiles().toMutableList()
        for (item in items) {
            for (fileSuffix in FileSuffix.values()) {
                files.remove(mediaProcessor.getImageFile(item, fileSuffix))
            }
        }

        for (file in files) {
            file.delete()
            deletedFiles++
        }
    }

    companion object {
        private const val TAG = "CollectCleanUpJob"

        fun scheduleAsync() {
            Completable.fromAction { scheduleJobIfAbsent() }
                .subscribeOn(Schedulers.io())
                .subscribe()
        }

        private fun scheduleJobIfAbsent() {
            // An existing request under this tag means the daily job is already set up, so
            // repeated calls add nothing.
            if (JobManager.instance().getAllJobRequestsForTag(TAG).isNotEmpty()) {
                return
            }

            val builder = JobRequest.Builder(TAG)
                .setRequiresDeviceIdle(true)
                .setRequiresCharging(true)
            DailyJob.schedule(builder, TimeUnit.HOURS.toMillis(1), TimeUnit.HOURS.toMillis(7))

            if (LogForest.isLoggable(Log.DEBUG, null)) LogForest.log(Log.DEBUG, null, null, "scheduled daily clean up job")
        }
    }
}
