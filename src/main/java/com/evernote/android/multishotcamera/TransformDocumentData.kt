/*
 * Follows the same pipeline as the colored variant but fills the documentData reference: invoke
 * processes the JPEG with its EXIF rotation, keeps the XML result, encodes the latest image in the
 * ImageType's output format into the reference, then releases and destroys the engine.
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

internal class TransformDocumentData(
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
