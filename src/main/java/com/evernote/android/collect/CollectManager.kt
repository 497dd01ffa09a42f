/*
 * Creates and holds one collect coordinator per process, with the preferences, notification
 * helper, media pipeline, image manager and bitmap cache it owns, each built lazily on first
 * access. The constructor registers a job creator and picks how new images are noticed: a
 * scheduled job on Android 7 and later, or the CollectImageUriReceiver component below that. It
 * also calls CollectCleanUpJob.scheduleAsync and starts an immediate upload scan if the upload job
 * has never run. create() must run before getInstance(), because only the constructor stores the
 * instance. Sharing, error reporting and analytics all go to the CollectHost adapter.
 */
package com.evernote.android.collect

import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.util.Log
import analytics2.CollectAnalyticsEvent
import app.collect.CollectHost
import app.collect2.CollectCacheKey
import app.collect2.CollectImage
import app.collect2.ImageCacheFactory
import app.collect2.ImageManager
import app.logging.LogForest
import app.screenshot.ScreenshotUriFilter
import com.evernote.android.bitmap.cache.BitmapCache
import com.evernote.android.collect.util.CacheablePathResolver
import com.evernote.android.media.processor.ContentUriResolver
import com.evernote.android.media.processor.MediaProcessorPipeline
import com.evernote.android.media.processor.MediaProcessorWorker
import com.evernote.android.job.JobManager
import notification.CollectNotificationHelper

class CollectManager(private val context: Context, val appAdapter: CollectHost) {

    val storage: CollectPreferences by lazy { CollectPreferences(context) }

    val uploadQueue: CollectNotificationHelper by lazy { CollectNotificationHelper(context, appAdapter, storage) }

    val mediaProcessor: MediaProcessorPipeline by lazy {

        // The pipeline and the screenshot filter share this one resolver instance.
        val uriResolver = CacheablePathResolver(ContentUriResolver(context))
        MediaProcessorPipeline(context, storage.storageDir, uriResolver,
                MediaProcessorWorker, screenshotDetector = ScreenshotUriFilter(uriResolver)::invoke)
    }

    val itemManager: ImageManager by lazy {
        // blockingGet blocks the calling thread until the pipeline's stored items load, so the
        // first read of itemManager also builds mediaProcessor and waits on it.
        val existing = mediaProcessor.loadItems().blockingGet()
        ImageManager(context, mediaProcessor, existing, storage)
    }

    val bitmapCache: BitmapCache<CollectCacheKey, CollectImage> by lazy {
        ImageCacheFactory().createCache(false)
    }

    init {
        instance = this
        JobManager.create(context).addJobCreator(CollectJobCreator())

        // From API 24 the job path is used and the receiver is disabled. Below that the job is not
        // scheduled and the receiver is enabled.
        val useAndroid7Feature = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
        if (useAndroid7Feature) {
            CollectImageUriJob.scheduleJob(context)
        }

        val componentName = ComponentName(context, CollectImageUriReceiver::class.java)
        // DONT_KILL_APP lets the component state change without the system stopping the running
        // process.
        context.packageManager.setComponentEnabledSetting(componentName,
                if (useAndroid7Feature) {
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                } else {
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                },
                PackageManager.DONT_KILL_APP)

        CollectCleanUpJob.scheduleAsync()

        // A run count of 0 starts an IMMEDIATELY scan with an empty URI list.
        if (storage.jobRunCount == 0) {
            // the upload job has never run yet, so upload any files immediately
            scheduleUpload(ScanType.IMMEDIATELY, emptyList())
        }

        if (LogForest.isLoggable(Log.DEBUG, null)) {
            LogForest.log(Log.DEBUG, null, null, "Create manager")
        }
    }

    /**
     * The pipeline is cleared and awaited before the preferences and cache are reset. The final
     * reload is subscribed without waiting, so clear() returns before the items are reloaded.
     */
    fun clear() {
        if (LogForest.isLoggable(Log.DEBUG, null)) {
            LogForest.log(Log.DEBUG, null, null, "Clear collect manager")
        }
        mediaProcessor.clear().blockingAwait()
        storage.reset()
        bitmapCache.evictAll()
        itemManager.reload2().subscribe()
    }

    fun shareImage(context: Context, image: CollectImage, resultListener: Intent?) {
        val uri = CollectContentProvider.buildUriFor(image)
        val attrs = image.describe()

        appAdapter.handleResult(context, uri, attrs, resultListener)
    }

    fun reportError(throwable: Throwable) {
        appAdapter.reportError(throwable)
    }

    fun scheduleUpload(type: ScanType, uris: List<Uri>) {
        CollectImagesJob.schedule(type, uris)
    }

    fun logEvent(event: CollectAnalyticsEvent) {
        appAdapter.setListener(event)
    }

    /**
     * "approved" and "denied" are logged on every call. "not_required" is logged only while the
     * permission is not yet tracked. Any other label makes error() throw IllegalStateException.
     */
    fun setStorageAccess(label: String) {
        when (label) {

            "approved",
            "denied" -> {
                logEvent(CollectAnalyticsEvent(
                        category = "storage_access",
                        action = label))
                storage.setStoragePermissionTracked(true)
            }
            "not_required" -> {
                if (!storage.isStoragePermissionTracked()) {
                    // only logged once
                    logEvent(CollectAnalyticsEvent(
                            category = "storage_access",
                            action = label))
                    storage.setStoragePermissionTracked(true)
                }
            }
            else -> error("Not implemented")
        }
    }

    companion object {

        /**
         * create() passes the application context, so the instance does not hold an activity.
         */
        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var instance: CollectManager? = null

        @JvmStatic
        @Synchronized
        fun create(context: Context): CollectManager {
            return if (instance == null) {
                val applicationContext = context.applicationContext

                // Throws IllegalStateException unless the Application implements
                // CollectHost.HostProvider.
                if (applicationContext !is CollectHost.HostProvider) {
                    throw IllegalStateException("Application class must implement the CollectAppAdapter interface")
                } else {
                    CollectManager(applicationContext, applicationContext.createHost())
                }
            } else {
                instance!!
            }
        }

        /**
         * This first reads the volatile field without locking and rechecks under the class lock.
         * It never creates an instance and throws until create() has run.
         */
        @JvmStatic
        fun getInstance(): CollectManager {
            if (instance == null) {
                synchronized(CollectManager::class.java) {
                    if (instance == null) {
                        throw IllegalStateException("Call create() first")
                    }
                }
            }
            return instance!!
        }
    }
}
