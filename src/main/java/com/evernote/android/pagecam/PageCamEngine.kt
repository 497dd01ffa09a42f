package com.evernote.android.pagecam

/**
 * Common interface for the PageCam native engine.
 */
interface PageCamEngine {
    fun processFrame(frame: ByteArray, width: Int, height: Int, output: Rotation2)
    fun setScanMode(scanMode: ScanMode, bool: Boolean)
    fun reset()
    fun release()
    fun encode(format: ImageFormat2, outputSize: IntArray): ByteArray

    fun transformRgba(
        rgbaBytes: ByteArray,
        width: Int,
        height: Int,
        transformation: Rotation2,
        forceCpu: Boolean
    ): AutoCaptureResult

    fun processImage(imageBytes: ByteArray, transformation: Rotation2)
    fun getResult(): PageCamXmlResult

    /**
     * Encode with default output sizes
     */
    fun encodeLatest(format: ImageFormat2): ByteArray {
        // Always uses OutputSizes.defaults(); call encode directly when a different output size is
        // needed.
        return encode(format, OutputSizes.defaults())
    }

    fun setUseCpu(useCpu: Boolean)
    fun destroy()

}
