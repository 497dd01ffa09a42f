/*
 * Runs image collection as a foreground IntentService, showing a progress notification while
 * CollectManager's media processor turns URIs into collected items. enqueueCollection packs the
 * ID, scan type, distinct URIs, a document cap and a recent-scan flag into extras. onHandleIntent
 * reads them back, guards against a run that never finished, streams pipeline results into the
 * item manager and picks a final notification by count. Storage's last attempted job ID is the
 * shared marker: it is set to the run's ID before processing and reset to -1 in finally.
 */
package com.evernote.android.collect

import android.app.IntentService
import android.app.Notification
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import app.logging.LogForest
import app.collect2.CollectImage
import notification.CollectNotificationHelper

class CollectImagesForegroundService : IntentService("CollectImagesForegroundService") {

    private fun createNotification(
        notificationHelper: CollectNotificationHelper,
        progress: Float,
        hideProgressBar: Boolean
    ): Notification {
        // Progress is scaled to a bar of 1000, so 0.375 shows as 375 of 1000.
        return notificationHelper.createProgressNotification((progress * 1000).toInt(), 1000, hideProgressBar)
    }

    private fun updateNotification(
        notificationHelper: CollectNotificationHelper,
        id: Int,
        progress: Float,
        hideProgressBar: Boolean
    ) {
        val notification = createNotification(notificationHelper, progress, hideProgressBar)
        NotificationManagerCompat.from(this)
            .notify(id, notification)
    }

    override fun onHandleIntent(intent: Intent?) {
        val manager = CollectManager.create(this)
        // Missing extras fall back to ID 1, ONLY_PASSED_URIS, an empty list, no document cap and a
        // scan that is not recent.
        val id = intent?.getIntExtra("EXTRA_ID", 1) ?: 1
        val type = intent?.getSerializableExtra("EXTRA_TYPE") as ScanType? ?: ScanType.ONLY_PASSED_URIS
        val urisList = intent?.getParcelableArrayListExtra<Uri>("EXTRA_URIS") ?: ArrayList()

        val maxDocs = intent?.getIntExtra("EXTRA_MAX_DOCS", Int.MAX_VALUE) ?: Int.MAX_VALUE
        // A cap of 0 or 1 counts as a single-document scan, which hides the progress bar.
        val singleDocumentScan = maxDocs <= 1
        val isRecentScan = intent?.getBooleanExtra("EXTRA_RECENT_SCAN", false) ?: false

        try {
            if (LogForest.isLoggable(Log.DEBUG, null)) {
                LogForest.log(Log.DEBUG, null, null, "Start CollectImagesService ID: $id")
            }
            // Foreground is entered before the null-intent check, so every start is paired with
            // the stopForeground call in finally.
            startForeground(id, createNotification(manager.uploadQueue, 0f, singleDocumentScan))

            if (intent == null) {
                return
            }

            // A marker other than -1 means an earlier run set its ID and never reached finally, so
            // this run only clears the pipeline. Finally then resets the marker, which lets the
            // next run proceed.
            if (manager.storage.getLastAttemptedJobId() != -1) {
                if (LogForest.isLoggable(Log.DEBUG, null)) {
                    LogForest.log(
                        Log.DEBUG,
                        null,
                        null,
                        "Just fail the job $id, we most likely failed the last time due to a native level crash"
                    )
                }
                manager.mediaProcessor.clearPipeline().blockingAwait()
                return
            }

            if (LogForest.isLoggable(Log.DEBUG, null)) {
                LogForest.log(Log.DEBUG, null, null, "Set currently running job to $id")
            }
            manager.storage.setLastAttemptedJobId(id)

            // IMMEDIATELY and FULL_PIPELINE queue the URIs and then process everything pending;
            // ONLY_PASSED_URIS processes just the given URIs.
            val pipelineResult = when (type) {
                ScanType.IMMEDIATELY,
                ScanType.FULL_PIPELINE -> manager.mediaProcessor.addUrisToPipeline(urisList)
                    .andThen(manager.mediaProcessor.processPendingUris())
                ScanType.ONLY_PASSED_URIS -> manager.mediaProcessor.processUris(urisList)
            }

            var documentsCollected = 0
            val collectedImages = ArrayList<CollectImage>()
            // Blocks until the pipeline completes or maxDocs items have been added; take stops the
            // upstream after the cap, so no extra item reaches the item manager.
            val images: List<CollectImage> = pipelineResult
                .doOnNext {
                    // For a normal scan, the bar follows each emission's own progress value.
                    if (!isRecentScan) {
                        updateNotification(manager.uploadQueue, id, it.progress, singleDocumentScan)
                    }
                }
                .filter { it.didItemsChange }
                .doOnNext {
                    // For a recent scan, the bar counts changed items against the cap: with a cap
                    // of 4, the second item shows 0.5.
                    if (isRecentScan) {
                        updateNotification(
                            manager.uploadQueue,
                            id,
                            (++documentsCollected).toFloat() / maxDocs,
                            singleDocumentScan
                        )
                    }
                }
                .map { item ->
                    manager.storage.incrementReviewCount()
                    // Each changed result bumps the review count and adds only its first item.
                    manager.itemManager.addItem(item.items.first())
                }
                .take(maxDocs.toLong())
                .doOnNext { collectedImages.add(it) }
                .toList()
                .onErrorReturn { e ->
                    if (LogForest.isLoggable(Log.ERROR, null)) {
                        // On error, the items already collected are returned instead, so partial
                        // results still drive the final notification.
                        LogForest.log(Log.ERROR, null, e, "CollectImagesService pipeline failed")
                    }
                    collectedImages.toList()
                }
                .blockingGet()

            val itemsSuccessfullyCollected = images.size
            if (LogForest.isLoggable(Log.INFO, null)) {
                LogForest.log(Log.INFO, null, null, "Found $itemsSuccessfullyCollected images")
            }

            // When getNotificationFleCount is 0, any success shows the Fle notification instead.
            // Otherwise, one item gets a picture notification and several get a save notification,
            // while zero items show nothing.
            if (itemsSuccessfullyCollected > 0 && manager.storage.getNotificationFleCount() == 0) {
                manager.uploadQueue.showFleNotification()
            } else if (itemsSuccessfullyCollected == 1) {
                manager.uploadQueue.showPictureNotification(images[0])
            } else if (itemsSuccessfullyCollected > 1) {
                manager.uploadQueue.showSaveNotification(images)
            }
        } catch (e: Throwable) {
            if (LogForest.isLoggable(Log.ERROR, null)) {
                LogForest.log(Log.ERROR, null, e, "CollectImagesService failed")
            }
        } finally {
            // Finally runs on every exit, including the early returns, so the run count increments
            // and the marker is cleared.
            manager.storage.incrementJobRunCount()
            manager.storage.setLastAttemptedJobId(-1)
            if (LogForest.isLoggable(Log.DEBUG, null)) {
                LogForest.log(Log.DEBUG, null, null, "Clear currently running job $id")
            }

            // stopForeground(true) also removes the progress notification.
            stopForeground(true)
        }
    }

    companion object {

        fun enqueueCollection(
            context: Context,
            id: Int,
            type: ScanType,
            uris: List<Uri>,
            maxDocumentsToCollect: Int,
            isRecentScan: Boolean
        ) {
            // On Android S and later, the request is dropped silently unless the app process is at
            // least STARTED.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (!ProcessLifecycleOwner.get().lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                    return
                }
            }

            // Duplicate URIs are removed before they go into the extras.
            val uris: java.util.ArrayList<Uri> = ArrayList(uris.distinct())
            val intent = Intent(context, CollectImagesForegroundService::class.java)
            intent.putExtra("EXTRA_ID", id)
            intent.putExtra("EXTRA_TYPE", type)
            intent.putExtra("EXTRA_MAX_DOCS", maxDocumentsToCollect)
            intent.putParcelableArrayListExtra("EXTRA_URIS", uris)
            intent.putExtra("EXTRA_RECENT_SCAN", isRecentScan)

            ContextCompat.startForegroundService(context, intent)
            if (LogForest.isLoggable(Log.DEBUG, null)) {
                LogForest.log(
                    Log.DEBUG,
                    null,
                    null,
                    "Scheduled CollectImagesService, id $id type $type uris ${uris.size} ${uris.joinToString()}"
                )
            }
        }
    }
}
