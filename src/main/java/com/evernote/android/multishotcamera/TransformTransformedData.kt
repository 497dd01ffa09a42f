/*
 * Processes one JPEG on a PageCamEngine, always posting SaveProgress(60) on the default RxBus once
 * processImage returns, then keeps the XML result and writes the latest encoding in the
 * ImageType's format into documentData for the caller. The engine is released and destroyed only
 * if no step throws, and the finally block still stops the timer and logs.
 */
package com.evernote.android.multishotcamera

import android.util.Log
import com.evernote.android.multishotcamera.magic.image.ImageType
import com.evernote.android.multishotcamera.util.PerformanceTracker
import com.evernote.android.pagecam.PageCamEngine
import com.evernote.android.pagecam.PageCamXmlResult
import com.evernote.android.pagecam.Rotation2
import kotlin.jvm.internal.Ref
import app.logging.LogForest
import com.obnevio.rxbus.RxBus

internal class TransformTransformedData(
    private val jpeg: ByteArray,
    private val exifRotation: Int,
    private val documentData: Ref.ObjectRef<ByteArray>,
    private val specificMode: ImageType,
) : (PageCamEngine) -> PageCamXmlResult {
  override fun invoke(instructor: PageCamEngine): PageCamXmlResult {
    val tracker = PerformanceTracker.get(6)
    val start = tracker.startWithRandomKey()
    try {
      instructor.processImage(jpeg, Rotation2.fromValue(exifRotation))
      // This post has no condition, unlike the variant with a showProgress flag.
      RxBus.getDefault().post(SaveProgress(60))
      val result = instructor.getResult()
      documentData.element = instructor.encodeLatest(specificMode.getOutputFormat())
      instructor.release()
      instructor.destroy()
      return result
    } finally {
      tracker.stopWithKey(start)
      val logger = LogForest
      if (logger.isLoggable(Log.INFO, null)) {
        logger.log(Log.INFO, null, null, "magic - Time for native call to process data = ${tracker.lastMillis} ms")
      }
    }
  }
}
