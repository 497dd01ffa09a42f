/*
 * Decodes a captured JPEG byte array and writes it to disk as the RAW-type file of one image, but
 * only if that image is still registered in MagicImageManager when the task runs. The constructor
 * keeps just the image id and the bytes, and the image is looked up again inside executeTask. The
 * whole run is timed with PerformanceTracker, and any failure is logged and otherwise ignored.
 */
package com.evernote.android.multishotcamera.magic.task

import android.util.Log
import com.evernote.android.bitmap.BitmapHelper
import com.evernote.android.multishotcamera.magic.image.ImageType
import com.evernote.android.multishotcamera.magic.image.MagicImage
import com.evernote.android.multishotcamera.magic.image.MagicImageManager
import com.evernote.android.multishotcamera.util.MagicFileHelper
import com.evernote.android.multishotcamera.util.PerformanceTracker

import net.vrallev.android.task.TaskNoResult

import app.logging.LogForest

class CreateRawFileTask(image: MagicImage, jpegData: ByteArray) : TaskNoResult() {
    /**
     * Only the id is kept, so a removed image is detected by the lookup at run time instead of
     * being written for.
     */
    private val mImageId = image.id
    private val mJpegData = jpegData

    override fun executeTask() {
        if (LogForest.isLoggable(Log.INFO, null)) {
            LogForest.log(Log.INFO, null, null, "magic - Start creating new raw file")
        }
        val timeTracker = PerformanceTracker.get(2)
        // The returned key must be passed back to stopWithKey in the finally block to close this
        // measurement.
        val startTime = timeTracker.startWithRandomKey()
        try {
            BitmapHelper.fromBytes(mJpegData).let {
                val wrapper = it.build()
                // If the image was removed between scheduling and running, the decoded bytes are
                // dropped and no file is created.
                if(MagicImageManager.instance().getImageById(mImageId) != null) {
                    val rawFile = MagicFileHelper.createFileIfNecessary(ImageType.RAW,
                            0,
                            wrapper.format.extension,
                            mImageId)
                    if (LogForest.isLoggable(Log.INFO, null)) {
                        LogForest.log(Log.INFO, null, null, "magic - Raw file is ${rawFile.absolutePath}")
                    }
                    wrapper.writeTo(rawFile)
                }
            }
        } catch (e: Exception) {
            if (LogForest.isLoggable(Log.INFO, null)) {
                LogForest.log(Log.INFO, null, null, "magic - Could not create raw file")
            }
        } finally {
            // Runs on every path, so the timer is stopped even when the image is missing or an
            // exception was caught.
            timeTracker.stopWithKey(startTime)
            if (LogForest.isLoggable(Log.INFO, null)) {
                LogForest.log(Log.INFO, null, null, "magic - Raw file created, took ms = timeTracker.lastTimeMs")
            }
        }
    }
}
