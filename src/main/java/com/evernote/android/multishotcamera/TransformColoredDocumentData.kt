/*
 * Runs one JPEG through a PageCamEngine as a function object: invoke processes the image with its
 * EXIF rotation, keeps the XML result and writes the latest encoding, in the ImageType's output
 * format, into the shared coloredDocumentData reference. The engine is released and destroyed only
 * when every step succeeds.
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

internal class TransformColoredDocumentData(
    private val jpeg: ByteArray,
    private val exifRotation: Int,
    private val coloredDocumentData: Ref.ObjectRef<ByteArray>,
    private val specificMode: ImageType,
) : (PageCamEngine) -> PageCamXmlResult {
  override fun invoke(instructor: PageCamEngine): PageCamXmlResult {
    val tracker = PerformanceTracker.get(6)
    val start = tracker.startWithRandomKey()
    try {
      instructor.processImage(jpeg, Rotation2.fromValue(exifRotation))
      val result = instructor.getResult()
      // The encoded bytes leave through the reference because invoke already returns the XML
      // result.
      coloredDocumentData.element = instructor.encodeLatest(specificMode.getOutputFormat())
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
