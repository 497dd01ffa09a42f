/*
 * Background job that marks a set of images as saved, shares each one, and logs an analytics event
 * with the count. schedule puts the ids in a persistable bundle and asks for the job to run now.
 * onRunJob reads those ids back and keeps only the filtered images whose id is among them. It
 * blocks until the decision update completes, and only then shares the images.
 */
package notification

import android.util.Log
import analytics2.CollectAnalyticsEvent
import app.logging.LogForest
import com.evernote.android.collect.CollectManager
import com.evernote.android.job.Job
import com.evernote.android.job.JobRequest
import com.evernote.android.job.util.support.PersistableBundleCompat
import com.evernote.android.media.processor.MediaProcessorDecision

class SaveAllImagesJob : Job() {
    override fun onRunJob(params: Job.Params): Job.Result {
        val collectManager = CollectManager.getInstance()
        val imageManager = collectManager.itemManager
        val imageIds = params.extras.getIntArray("EXTRA_IMAGE_IDS")
        if (LogForest.isLoggable(Log.DEBUG, null)) {
            LogForest.log(Log.DEBUG, null, null, "onRunJob, imageIds ${imageIds.contentToString()}")
        }
        val actions = imageManager.getFilteredImages().filter { it.id in imageIds }
        when {
            // One image uses the single-item call and several use the batch call. Each result
            // becomes a Completable, so blockingAwait waits for either case.
            actions.isEmpty() -> io.reactivex.Completable.complete()
            actions.size == 1 -> imageManager.setImageDecision(actions.first(), MediaProcessorDecision.SAVED).ignoreElement()
            else -> imageManager.setDecisionForImages(actions, MediaProcessorDecision.SAVED).ignoreElements()
        }.blockingAwait()

        for (i in actions) {
            collectManager.shareImage(context, i, null)
        }
        val size = actions.size
        // The value is the count of matched images, which can be fewer than the ids scheduled.
        collectManager.logEvent(CollectAnalyticsEvent(action = "notification", label = "save_all", value = size.toLong()))
        if (LogForest.isLoggable(Log.INFO, null)) {
            LogForest.log(Log.INFO, null, null, "Saved $size images")
        }
        return Job.Result.SUCCESS
    }

    companion object {
        fun schedule(vararg imageIds: Int) {
            val bundle = PersistableBundleCompat()
            bundle.putIntArray("EXTRA_IMAGE_IDS", imageIds)
            JobRequest.Builder("CollectNotificationActionJob").setExtras(bundle).startNow().build().schedule()
        }
    }
}
