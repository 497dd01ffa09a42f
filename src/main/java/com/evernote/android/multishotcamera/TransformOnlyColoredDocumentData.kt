/*
 * Processes one JPEG on a PageCamEngine like the other transforms, but can report progress: after
 * processImage it posts SaveProgress(60) on the default RxBus when showProgress is set, then keeps
 * the XML result and stores the encoded bytes in coloredDocumentData. Release and destroy run only
 * on success, while timing and the INFO log run in finally.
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

internal class TransformOnlyColoredDocumentData(
    private val jpeg: ByteArray,
    private val exifRotation: Int,
    private val showProgress: Boolean,
    private val coloredDocumentData: Ref.ObjectRef<ByteArray>,
    private val specificMode: ImageType,
) : (PageCamEngine) -> PageCamXmlResult {
  override fun invoke(instructor: PageCamEngine): PageCamXmlResult {
    val tracker = PerformanceTracker.get(6)
    val start = tracker.startWithRandomKey()
    try {
      instructor.processImage(jpeg, Rotation2.fromValue(exifRotation))
      // No progress is posted if processImage throws, since the post comes after it.
      if (showProgress) {
        RxBus.getDefault().post(SaveProgress(60))
      }
      val result = instructor.getResult()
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
