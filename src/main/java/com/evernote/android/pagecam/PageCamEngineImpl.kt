/*
 * Wraps a native BCTransformExtension instance and turns its result codes and null returns into
 * PageCamStateException. setScanMode must run first, because it obtains the instance that every
 * other method reaches through a nullable field. Until then the image and result methods throw,
 * while destroy, reset, release and setUseCpu do nothing. A typical path feeds an image through
 * processImage or processFrame and then reads it back with getResult or encode. transformRgba
 * instead locates a document in a live frame and returns an AutoCaptureResult.
 */
package com.evernote.android.pagecam

import com.evernote.BCTransformExtension

class PageCamEngineImpl : PageCamEngine {

    private var nativeTransform: BCTransformExtension? = null

    /**
     * A null result only comes from a safe call on a missing native instance, so it gets its own
     * message, separate from a non-OKAY code.
     */
    private fun checkResult(result: ResultCode?, attemptedAction: String) {
        if(result == null) {
            throw PageCamStateException("Couldn't $attemptedAction, native transform instance is null")
        }
        if(result != ResultCode.OKAY) {
            throw PageCamStateException("Couldn't $attemptedAction, unexpected result: $result")
        }
    }

    override fun encode(format: ImageFormat2, outputSize: IntArray): ByteArray {
        // The native call writes its status into this one-element array. Starting it at ERROR
        // makes the check fail if the status is never written.
        val code = intArrayOf(ResultCode.ERROR.value)
        return nativeTransform?.getProcessedImage(format, outputSize, code)
                ?.also { checkResult(ResultCode.fromInt(code[0]), "getImage") }
                ?: throw PageCamStateException("Couldn't get the image")
    }

    override fun setScanMode(mode: ScanMode, useImageMode: Boolean) {
        nativeTransform = BCTransformExtension.getInstance(mode, useImageMode)
        if (nativeTransform == null) {
            throw PageCamStateException("Failed to lock the native PageCam instance")
        }
    }

    override fun processImage(bytes: ByteArray, transformation: Rotation2) {
        // If the native instance is missing, setImageCompressed yields null and this throws before
        // processing starts. A missing instance at the processing step is treated as ERROR.
        checkResult(
                nativeTransform?.setImageCompressed(bytes, transformation),
                "setImageCompressed")

        val result = nativeTransform?.processImage() ?: ResultCode.ERROR.value
        checkResult(ResultCode.fromInt(result), "processImage")
    }

    override fun getResult(): PageCamXmlResult {
        return nativeTransform?.getXml()?.let { PageCamXmlParser(it).result }
                ?: throw PageCamStateException("Couldn't get the xml")
    }

    override fun destroy() {
        nativeTransform?.destroy()
    }

    override fun processFrame(rgbaBytes: ByteArray, width: Int, height: Int, transformation: Rotation2) {
        checkResult(
                nativeTransform?.setImageRaw(rgbaBytes, width, height, transformation),
                "setImageRaw")

        val result = nativeTransform?.processImage() ?: ResultCode.ERROR.value
        checkResult(ResultCode.fromInt(result), "processImage")
    }

    override fun transformRgba(rgbaBytes: ByteArray, width: Int, height: Int, transformation: Rotation2, forceCpu: Boolean): AutoCaptureResult {
        val quad = if (forceCpu) {
            // Only multiples of 90 reach the CPU locator. For a flip such as FLIP_VERT, -1 % 90 =
            // -1, so 0 is passed instead.
            val result = if (transformation.value % 90 == 0) { transformation.value } else { 0 }
            nativeTransform?.locateVideoFrame(rgbaBytes, width, height, result)
                    ?: throw PageCamStateException("Couldn't run docLocateVideo()")
        } else {
            checkResult(
                    nativeTransform?.setImageRaw(rgbaBytes, width, height, transformation),
                    "autoCapture")
            nativeTransform?.locateDocument()
                    ?: throw PageCamStateException("Couldn't run docLocateEx()")
        }

        // State and flags are read only after either locate path has run on the given frame.
        val state = nativeTransform?.locateResult
                ?: throw PageCamStateException("Couldn't get the auto capture state")
        val locateFlags = nativeTransform?.locateFlags
                ?: throw PageCamStateException("Couldn't get the locate flags")

        return AutoCaptureResult(state, quad, locateFlags)
    }

    override fun setUseCpu(useCpu: Boolean) {
        nativeTransform?.setLogEnabled(useCpu)
    }

    override fun reset() {
        nativeTransform?.reset()
    }

    override fun encodeLatest(format: ImageFormat2): ByteArray {
        return super.encodeLatest(format)
    }

    override fun release() {
        nativeTransform?.markReleased()
    }
}
