package yuv

import com.evernote.BCTransformExtension
import com.evernote.android.pagecam.NativeLoader

object YuvConverter {

  /**
   * Converts the YUV image in [yuv] to a single-channel grayscale image.
   *
   * @param yuv A buffer containing packed YUV data
   * @param width The width of the encoded buffer (before scaling)
   * @param height The height of the encoded buffer (before scaling)
   * @param sampleSize The scale factor
   * @param grayscaleBuffer Optional buffer that is reused when its size matches
   *
   * @return A buffer containing the grayscale data
   */
  fun convertToGrayscale(
    yuv: ByteArray,
    width: Int,
    height: Int,
    sampleSize: Int,
    grayscaleBuffer: ByteArray?
  ): ByteArray? {
    // Both converters fail fast through requireLoaded before any native call is made.
    NativeLoader.requireLoaded()
    // The buffer passed in is reused only when its size equals width * height * 4. Otherwise a new
    // one is allocated with that size divided by sampleSize squared. For example, 640x480 with
    // sampleSize 2 gives 1,228,800 / 4 = 307,200 bytes. A sampleSize of 0 throws
    // ArithmeticException.
    val grayscaleSize = width * height * 4
    val actualGrayscaleBuffer = if (grayscaleBuffer == null || grayscaleBuffer.size != grayscaleSize) {
        ByteArray(grayscaleSize / (sampleSize * sampleSize))
    } else {
        grayscaleBuffer
    }
    BCTransformExtension.convertYuvToGrayscaleN(yuv, actualGrayscaleBuffer, width, height, sampleSize)
    return actualGrayscaleBuffer
  }


  /**
   * Converts separate Y, U and V planes to a packed YUV buffer
   *
   * @param jbuffer The packed YUV buffer
   * @param yuvWidth The width of the packed image
   * @param yuvHeight The height of the packed image
   * @param jbufferY The Y plane
   * @param yRowStride The bytes of a row of Y
   * @param yPixelStride The bytes to the next Y pixel
   * @param jbufferU The U plane
   * @param uRowStride The bytes of a row of U
   * @param uPixelStride The bytes to the next U pixel
   * @param jbufferV The V plane
   * @param vRowStride The bytes of a row of V
   * @param vPixelStride The bytes to the next V pixel
   **/

  fun convertImageToYuv(
    jbuffer: ByteArray,
    yuvWidth: Int,
    yuvHeight: Int,
    jbufferY: ByteArray,
    yRowStride: Int,
    yPixelStride: Int,
    jbufferU: ByteArray,
    uRowStride: Int,
    uPixelStride: Int,
    jbufferV: ByteArray,
    vRowStride: Int,
    vPixelStride: Int
  ) {
    NativeLoader.requireLoaded()
    // The native call writes into jbuffer. The stride arguments let it read planes whose rows or
    // pixels are padded or interleaved.
    BCTransformExtension.imageToYuvN(jbuffer, yuvWidth, yuvHeight,
      jbufferY, yRowStride, yPixelStride,
      jbufferU, uRowStride, uPixelStride,
      jbufferV, vRowStride, vPixelStride)
  }
}
