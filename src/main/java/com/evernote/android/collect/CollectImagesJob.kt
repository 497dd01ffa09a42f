/*
 * Takes image URIs passed in job extras and decides whether to feed them into the media pipeline,
 * start a one-time scan of recent device images, or skip the run. schedule() folds new URIs into
 * any pending request under the same tag and persists them as one delimited string. onRunJob()
 * parses them back and calls runJobInner, which checks storage, eligibility, block state, test
 * group and storage permission in turn before handing work to the foreground service. Several skip
 * paths still save the URIs to the pipeline.
 */
package com.evernote.android.collect

import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import android.util.Log
import app.collect.CollectEntryResult
import app.collect.TestGroup
import com.evernote.android.job.Job
import com.evernote.android.job.JobManager
import com.evernote.android.job.JobRequest
import com.evernote.android.permission.Permission
import com.evernote.android.permission.PermissionManager
import app.logging.LogForest
import com.evernote.android.job.util.support.PersistableBundleCompat
import java.io.File
import java.util.concurrent.TimeUnit

class CollectImagesJob : Job() {

    /**
     * Reads the file path column of images modified after minDate, newest first, and stops after
     * maxImagesToScan rows; with minDate 0 and a cap of 100 it yields the 100 most recently
     * modified images.
     */
    private fun queryRecentImageUris(context: Context, maxImagesToScan: Int, minDate: Long): List<Uri> {
        val uris = mutableListOf<Uri>()
        context.contentResolver
                .query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        arrayOf(MediaStore.Images.Media.DATA),
                        "${MediaStore.Images.Media.DATE_MODIFIED}> ? ",
                        arrayOf(minDate.toString()),
                        "${MediaStore.Images.Media.DATE_MODIFIED} DESC")
                ?.use { cursor ->
                    while (cursor.moveToNext() && uris.size < maxImagesToScan) {
                        uris += Uri.fromFile(File(cursor.getString(0)))
                    }
                }

        return uris
    }

    /**
     * Blocks the job thread until the pipeline has accepted the URIs.
     */
    private fun saveUris(collectManager: CollectManager, uris: List<Uri>) {
        collectManager.mediaProcessor
                .addUrisToPipeline(uris)
                .blockingAwait()
    }

    private fun runJobInner(id: Int, type: ScanType, uris: List<Uri>): Result {
        if (LogForest.isLoggable(Log.DEBUG, null)) LogForest.log(Log.DEBUG, null, null, "onRunJobInner, type $type, uris ${uris.size}")

        val collectManager = CollectManager.create(context)
        if (!collectManager.storage.ensureStorageDir()) {
            throw IllegalStateException("storage not available")
        }

        val appAdapter = collectManager.appAdapter
        val userEligible = appAdapter.isActive
        val access = appAdapter.session
        val splitTracker = appAdapter.tracker
        val testGroup = appAdapter.settings
        val shouldDoBackwardsScanning = collectManager.storage.isRecentImagesScanRequired
                && testGroup == TestGroup.B_BACKWARDS_SCAN

        if (LogForest.isLoggable(Log.DEBUG, null)) LogForest.log(Log.DEBUG, null, null, "Backwards scanning necessary ${collectManager.storage.isRecentImagesScanRequired}, group $testGroup")

        if (access === CollectEntryResult.ACCOUNT_TOO_NEW) {
            if (!collectManager.storage.isBlocked) {
                // only the first blocking date is recorded
                collectManager.storage.blockedDate = System.currentTimeMillis()
            }
            if (LogForest.isLoggable(Log.DEBUG, null)) LogForest.log(Log.DEBUG, null, null, "Blocking Collect until the account grew up, blocked on ${collectManager.storage.blockedDate}")
        }

        val collectEnabled = appAdapter.isEnabled
        // Disabled or ineligible users fail here; when Collect is enabled but blocked, an unblock
        // job is scheduled and the URIs are still stored unless a backwards scan is pending.
        if (!collectEnabled || !userEligible) {
            if (LogForest.isLoggable(Log.DEBUG, null)) LogForest.log(Log.DEBUG, null, null, "Skipping job, collect enabled $collectEnabled, user eligible $userEligible, reason $access, test group $splitTracker")

            if (collectEnabled && collectManager.storage.isBlocked) {
                UnblockCollectJob.schedule()

                if (!shouldDoBackwardsScanning) {
                    saveUris(collectManager, uris)
                }
            }

            return Result.FAILURE
        }

        if (collectManager.storage.isRecentImagesScanRequired) {
            // A control-group user on the very first run has the flag cleared, so the
            // backwards-scan trigger is used up without scanning.
            if (testGroup == TestGroup.A_CONTROL && collectManager.storage.jobRunCount == 0) {
                collectManager.storage.isRecentImagesScanRequired = false

                if (LogForest.isLoggable(Log.DEBUG, null)) LogForest.log(Log.DEBUG, null, null, "Skipping job, job was triggered for backwards scanning, but the user is in the wrong test group")
                return Result.FAILURE
            }
        }

        val permissionManager = PermissionManager.get()
        if (!permissionManager.hasPermission(Permission.STORAGE)) {
            // After two FLE notifications the job stops prompting and just fails.
            if (collectManager.storage.notificationFleCount >= 2) {
                if (LogForest.isLoggable(Log.DEBUG, null)) LogForest.log(Log.DEBUG, null, null, "Skipping job, FLE notification already shown too often")
                return Result.FAILURE
            }

            val askedBefore = permissionManager.wasAsked(Permission.STORAGE)
            // A notification is shown if the permission was never requested or a rationale may
            // still be shown; otherwise the denial is treated as permanent.
            if (!askedBefore || permissionManager.shouldShowRationale(Permission.STORAGE)) {
                collectManager.uploadQueue.showFleNotification()

                if (!shouldDoBackwardsScanning && userEligible) {
                    saveUris(collectManager, uris)
                }

                if (LogForest.isLoggable(Log.DEBUG, null)) LogForest.log(Log.DEBUG, null, null, "Skipping job, ask for storage permission")
                return Result.FAILURE
            }

            if (LogForest.isLoggable(Log.DEBUG, null)) LogForest.log(Log.DEBUG, null, null, "Skipping job, storage permission denied forever")
            return Result.FAILURE
        }

        collectManager.setStorageAccess("not_required")

        if (shouldDoBackwardsScanning) {
            // The flag is cleared before enqueueing, so the backwards scan starts at most once,
            // even if this run later throws and is rescheduled.
            collectManager.storage.isRecentImagesScanRequired = false

            val extra: MutableList<Uri> = uris.toMutableList()
            // minDate 0 matches every image, so up to the 100 newest are appended after the passed
            // URIs, duplicates included.
            extra += queryRecentImageUris(context, 100, 0)
            CollectImagesForegroundService.enqueueCollection(context, id, ScanType.ONLY_PASSED_URIS, extra.toList(), 1, true)
        } else {
            CollectImagesForegroundService.enqueueCollection(context, id, type, uris, Int.MAX_VALUE, false)
        }

        return Result.SUCCESS
    }

    override fun onRunJob(params: Params): Result {
        return try {
            val uris = parseUriList(params.extras, EXTRA_URIS)
            // The type is stored by ordinal, so reordering ScanType changes how already persisted
            // jobs are read; a missing value means FULL_PIPELINE.
            val type = ScanType.values()[params.extras.getInt(EXTRA_TYPE, ScanType.FULL_PIPELINE.ordinal)]
            runJobInner(params.id, type, uris)
        } catch (ex: Throwable) {
            // Any exception reschedules the job; with failureCount 0, 1 or 2 it retries, and at 3
            // it gives up.
            if (params.failureCount >= 3) {
                if (LogForest.isLoggable(Log.ERROR, null)) LogForest.log(Log.ERROR, null, null, "CollectImagesJob failed ${params.failureCount}, aborting")
                return Result.FAILURE
            } else {
                if (LogForest.isLoggable(Log.ERROR, null)) LogForest.log(Log.ERROR, null, ex, "CollectImagesJob #${params.id} failed ${params.failureCount} times, rescheduling")
                return Result.RESCHEDULE
            }
        }
    }

    companion object {
        private const val TAG = "CollectImagesJob"
        private const val EXTRA_TYPE = "EXTRA_TYPE"
        private const val EXTRA_URIS = "EXTRA_URIS"

        fun schedule(type: ScanType, uris: List<Uri>) {
            // merge the passed uris into those of an already scheduled job
            val allUris = JobManager.instance().getAllJobRequestsForTag(TAG).firstOrNull()?.extras?.let {
                parseUriList(it, EXTRA_URIS).toMutableList().apply { addAll(uris) }
            } ?: uris
            val uriList = allUris.toList()

            val bundle = PersistableBundleCompat().also { bundle ->
                writeUriList(bundle, EXTRA_URIS, uriList)
                bundle.putInt(EXTRA_TYPE, type.ordinal)
            }

            val jobBuilder = JobRequest.Builder(TAG)

            // IMMEDIATELY runs at once; other types wait 15 to 30 seconds, so calls inside that
            // window collect into one request carrying the latest type.
            if (type == ScanType.IMMEDIATELY) {
                jobBuilder.startNow()
            } else {
                jobBuilder.setExecutionWindow(TimeUnit.SECONDS.toMillis(15), TimeUnit.SECONDS.toMillis(30))
            }

            // setUpdateCurrent replaces the pending request with this tag instead of adding a
            // second one.
            jobBuilder
                .setExtras(bundle)
                .setUpdateCurrent(true)
                .build()
                .schedule()

            if (LogForest.isLoggable(Log.DEBUG, null)) LogForest.log(Log.DEBUG, null, null, "Scheduled CollectImagesJob, type $type uris ${uriList.size}")
        }
    }
}

/**
 * Helper functions to parse and store lists of URIs in job extras
 */

private const val EXTRA_URIS_DELIMITER = "|"

/**
 * An absent or empty value splits to a single empty string, which the filter drops, giving an
 * empty list.
 */
private fun parseUriList(bundle: PersistableBundleCompat, key: String): List<Uri> {
    return bundle.getString(key, "")
        .split(EXTRA_URIS_DELIMITER)
        .filter { it.isNotEmpty() }
        .map { Uri.parse(it) }
}

/**
 * Joins URIs with the delimiter and trims the trailing one: [a, b] becomes "a|b" and an empty list
 * becomes an empty string.
 */
private fun writeUriList(bundle: PersistableBundleCompat, key: String, uris: List<Uri>) {
    val delimitedUris = StringBuilder()
    uris.forEach { delimitedUris.append(it).append(EXTRA_URIS_DELIMITER) }
    bundle.putString(key, if (delimitedUris.isNotEmpty()) delimitedUris.substring(0, delimitedUris.length - EXTRA_URIS_DELIMITER.length) else "")
}
