/*
 * Handles taps on the collect notification's action buttons and swipe-dismissal, then closes at
 * once without showing any UI. The companion factories build the intents that reach this activity:
 * each stores an action type under ACTION_TYPE plus the extras that the matching branch of
 * handleAction reads back. onCreate reads the type, handleAction dispatches on it, and each branch
 * cancels the notification, schedules image saving, opens the gallery, disables the feature or
 * only logs an analytics event. Unknown or empty types are ignored, and the activity still
 * finishes.
 */
package com.evernote.android.collect.notification

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NotificationManagerCompat
import analytics2.CollectAnalyticsEvent
import app.logging.LogForest
import com.evernote.android.collect.CollectManager
import com.evernote.android.collect.gallery.CollectGalleryActivity
import intents.extras.IntentExtrasCopier
import notification.SaveAllImagesJob

class NotificationActionActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing or empty type skips handling entirely, but finish below still runs.
        intent.getStringExtra(ACTION_TYPE)
            ?.takeUnless { it.isEmpty() }
            ?.let(::handleAction)

        // Called unconditionally, so the activity is only ever a trampoline between the
        // notification and the chosen action.
        finish()
    }

    private fun handleAction(action: String) {
        when (action) {
            ACTION_REVIEW -> {
                cancelNotification()
                val isFleReview = intent.getBooleanExtra(EXTRA_IS_FLE_REVIEW, false)
                val count = intent.getIntExtra(EXTRA_IMAGE_COUNT, 0)
                openReview(isFleReview, count)
            }
            ACTION_SAVE -> {
                cancelNotification()
                val ids = getImageIds()
                saveImages(ids)
                sendUpdateBroadcast(ids)
            }
            ACTION_SKIP -> {
                cancelNotification()
                skipToSettings()
            }
            // The delete intent carries no notification id, so this branch cancels nothing and
            // only records the swipe.
            ACTION_DELETE -> {
                val data = intent.getStringExtra(EXTRA_ACTION).orEmpty()
                dismissSwipe(data)
            }
        }
    }

    private fun cancelNotification() {
        // -1 marks a missing id; the skip, save and review intents all set one, so only a bad
        // caller reaches the guard.
        val id = intent.getIntExtra(EXTRA_NOTIFICATION_ID, -1)
        if (id >= 0) {
            NotificationManagerCompat.from(this).cancel(id)
        }
    }

    /**
     * Turns the feature off through the app adapter before launching the adapter's scan launcher,
     * then records the skip.
     */
    private fun skipToSettings() {
        val appAdapter = CollectManager.getInstance().appAdapter
        appAdapter.isEnabled = false
        val settingsIntent = appAdapter.createScanLauncher(this).apply {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        settingsIntent.launch(this, intent)
        trackEvent("fle_notification", "dismiss_skip", 0)
    }

    private fun saveImages(imageIds: IntArray?) {
        // A null or empty id array only logs a warning, so no save job is scheduled with nothing
        // to save.
        if (imageIds != null && imageIds.isNotEmpty()) {
            SaveAllImagesJob.schedule(*imageIds)
        } else {
            val log = LogForest
            if (log.isLoggable(Log.WARN, null)) {
                log.log(Log.WARN, null, null, "Called save with an empty array")
            }
        }
    }

    /**
     * The gallery is opened as a new task that clears any activities above an existing instance.
     * The incoming intent's extras are copied into it, and the analytics event depends on the
     * flag: a first-use review logs "accept" with value 0, while any other review logs "review"
     * with the image count.
     */
    private fun openReview(isFleReview: Boolean, imageCount: Int) {
        var intent = CollectGalleryActivity.IntentBuilder(this, "notification").build()
        intent = intent.apply {
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        IntentExtrasCopier.from(this).copyExtras(this.intent, intent)
        startActivity(intent)
        if (isFleReview) {
            trackEvent("fle_notification", "accept", 0)
        } else {
            trackEvent("notification", "review", imageCount.toLong())
        }
    }

    /**
     * Tells listeners how many images are being saved, such as 3 for ids [4, 7, 9], and asks them
     * to turn the badge off. This is sent even when the array is empty, with a count of 0.
     */
    private fun sendUpdateBroadcast(imageIds: IntArray) {
        val intent = Intent(ACTION_UPDATE_UI)
        intent.putExtra(EXTRA_ENABLE_BADGE, false)
        intent.putExtra(EXTRA_ITEMS_TO_SAVE, imageIds.size)
        sendBroadcast(intent)
    }

    private fun dismissSwipe(action: String) {
        // orEmpty in handleAction turns a missing extra into "", which this check turns into no
        // event.
        if (action.isNotEmpty()) {
            trackEvent(action, "dismiss_swipe", 0)
        }
    }

    private fun trackEvent(event: String, data: String, value: Long) {
        CollectManager.getInstance().logEvent(CollectAnalyticsEvent(category = event, action = data, value = value))
    }

    private fun getImageIds(): IntArray {
        // A missing extra becomes an empty array, so callers always get a non-null value.
        return intent.getIntArrayExtra(EXTRA_IMAGE_IDS) ?: intArrayOf()
    }

    companion object {
        private const val ACTION_TYPE = "ACTION_TYPE"
        private const val ACTION_SAVE = "com.evernote.collect.ACTION_SAVE"
        private const val ACTION_SKIP = "com.evernote.collect.ACTION_SKIP"
        private const val ACTION_REVIEW = "com.evernote.collect.ACTION_REVIEW"
        private const val ACTION_DELETE = "com.evernote.collect.ACTION_DELETE"
        private const val EXTRA_IMAGE_IDS = "EXTRA_IMAGE_IDS"
        private const val EXTRA_NOTIFICATION_ID = "EXTRA_NOTIFICATION_ID"
        private const val EXTRA_IS_FLE_REVIEW = "EXTRA_IS_FLE_REVIEW"
        private const val EXTRA_IMAGE_COUNT = "EXTRA_IMAGE_COUNT"
        private const val EXTRA_ACTION = "EXTRA_ACTION"
        private const val ACTION_UPDATE_UI = "com.evernote.collect.ACTION_UPDATE_UI"
        private const val EXTRA_ENABLE_BADGE = "EXTRA_ENABLE_BADGE"
        private const val EXTRA_ITEMS_TO_SAVE = "EXTRA_ITEMS_TO_SAVE"

        @JvmStatic
        fun createSaveIntent(context: Context, notificationId: Int, vararg imageIds: Int): Intent {
            return buildIntent(context, ACTION_SAVE, notificationId, *imageIds)
        }

        @JvmStatic
        fun createReviewIntent(context: Context, notificationId: Int, isFleReview: Boolean, imageCount: Int): Intent {
            return buildIntent(context, ACTION_REVIEW, notificationId)
                .putExtra(EXTRA_IS_FLE_REVIEW, isFleReview)
                .putExtra(EXTRA_IMAGE_COUNT, imageCount)
        }

        @JvmStatic
        fun createDeleteIntent(context: Context, action: String): Intent {
            return Intent(context, NotificationActionActivity::class.java)
                .putExtra(ACTION_TYPE, ACTION_DELETE)
                .putExtra(EXTRA_ACTION, action)
        }

        @JvmStatic
        fun createSkipIntent(context: Context, notificationId: Int): Intent {
            return Intent(context, NotificationActionActivity::class.java)
                .putExtra(ACTION_TYPE, ACTION_SKIP)
                .putExtra(EXTRA_NOTIFICATION_ID, notificationId)
        }

        /**
         * Shared by the save and review factories so that both always carry a notification id and
         * an image-id array.
         */
        private fun buildIntent(context: Context, action: String, notificationId: Int, vararg images: Int): Intent {
            return Intent(context, NotificationActionActivity::class.java)
                .putExtra(ACTION_TYPE, action)
                .putExtra(EXTRA_IMAGE_IDS, images)
                .putExtra(EXTRA_NOTIFICATION_ID, notificationId)
        }
    }
}
