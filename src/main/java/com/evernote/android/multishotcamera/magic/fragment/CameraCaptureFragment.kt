/*
 * Turns a camera shot, or a raw image resource on long press, into images added through
 * MagicPresenter, then switches the host activity to preview. onCapturePressed and
 * onCaptureLongPressed first refuse when the storage helper allows no more images, showing a
 * note-size dialog instead. Otherwise they set a capturing state and pass the JPEG bytes to
 * handleCaptureEvent. handleCaptureEvent chooses one of three presenter calls from
 * PreviewInfo.scanFileType, the auto-crop preference and whether the capture was automatic. Every
 * presenter callback records a tracking event and calls notifyImageAdded, which routes the images
 * on the UI thread to the fragment matching the scan type and to the tray.
 */
package com.evernote.android.multishotcamera.magic.fragment

import android.content.Intent
import android.graphics.Rect
import android.util.Log
import androidx.annotation.RawRes
import androidx.annotation.UiThread
import app.logging.LogForest
import config.ImageQualityConfig
import com.evernote.PrefKeys
import com.evernote.android.camera.CameraUtils
import com.evernote.android.multishotcamera.AddImageCallback
import com.evernote.android.multishotcamera.MagicPresenter
import com.evernote.android.multishotcamera.PreviewInfo
import com.evernote.android.multishotcamera.ScanFileType
import com.evernote.android.multishotcamera.database.Image
import com.evernote.android.multishotcamera.magic.BaseMagicCameraActivity
import com.evernote.android.multishotcamera.magic.fragment.dialog.NoteSizeReachedDialog
import com.evernote.android.multishotcamera.magic.state.State
import com.evernote.android.multishotcamera.util.ActivityVisibilityHelper
import com.evernote.android.multishotcamera.util.IoUtil
import com.evernote.android.multishotcamera.util.PerformanceTracker
import com.evernote.android.multishotcamera.util.PlaySoundUtils
import com.obnevio.scannable.TrackingHelper
import java.io.InputStream

class CameraCaptureFragment : BaseMagicFragment() {

    companion object {
        const val TAG = "CameraCaptureFragment"
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // results for this request are not passed on to the base class
            BaseMagicCameraActivity.REQUEST_CODE_GALLERY -> {
            }
            else -> {
                super.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    /**
     * Picks the presenter call. COMMON and OCR_EXTRACT go to the common path when the auto-crop
     * preference is on. Otherwise any automatic capture goes common, ERASE_WRITE goes to the
     * erase-write path, and everything else goes raw. For example, a manual TABLE_OCR shot goes
     * raw even with auto-crop on, because only COMMON and OCR_EXTRACT check that preference.
     */
    private fun handleCaptureEvent(bytes: ByteArray, magicMode: Boolean, autoCapture: Boolean) {
        val scanFileType = PreviewInfo.scanFileType
        if (scanFileType == ScanFileType.COMMON || scanFileType == ScanFileType.OCR_EXTRACT) {
            if (PrefKeys.cameraHomeAutoCrop.value) {
                handleForCommonCapture(bytes, magicMode, autoCapture)
                return
            }
        }
        // Automatic captures take the common path whatever the scan type, except that COMMON and
        // OCR_EXTRACT with auto-crop already returned above.
        if (autoCapture) {
            handleForCommonCapture(bytes, magicMode, autoCapture)
        } else if (scanFileType == ScanFileType.ERASE_WRITE) {
            handleForEraseWrite(bytes, magicMode, autoCapture)
        } else {
            handleForOnlyRawCapture(bytes, magicMode, autoCapture)
        }
    }

    private fun handleForCommonCapture(bytes: ByteArray, magicMode: Boolean, autoCapture: Boolean) {
        MagicPresenter.getInstance(mActivity.application).addImageFromCapture(bytes, object : AddImageCallback {
            override fun onSuccess(images: List<Image>) {
                trackEvent(magicMode, autoCapture)
                notifyImageAdded(images)
            }
        })
    }

    private fun handleForEraseWrite(bytes: ByteArray, magicMode: Boolean, autoCapture: Boolean) {
        MagicPresenter.getInstance(mActivity.application).addImageFromCaptureEraseWrite(bytes, object : AddImageCallback {
            override fun onSuccess(images: List<Image>) {
                trackEvent(magicMode, autoCapture)
                notifyImageAdded(images)
            }
        })
    }

    /**
     * Only TABLE_OCR sends the table fragment's guideline and visible viewfinder rectangles to the
     * presenter. For every other type both are null, and they are also null when the activity has
     * no table fragment.
     */
    private fun handleForOnlyRawCapture(bytes: ByteArray, magicMode: Boolean, autoCapture: Boolean) {
        val guidelineRect: Rect?
        val viewfinderVisibleRect: Rect?
        if (PreviewInfo.scanFileType == ScanFileType.TABLE_OCR) {
            guidelineRect = mActivity?.tableOcrFragment?.mGuidelineRect
            viewfinderVisibleRect = mActivity?.tableOcrFragment?.mViewFinderVisibleRect
        } else {
            guidelineRect = null
            viewfinderVisibleRect = null
        }
        MagicPresenter.getInstance(mActivity.application).addImageFromCaptureOnlyRaw(bytes, viewfinderVisibleRect, guidelineRect,
                object : AddImageCallback {
                    override fun onSuccess(images: List<Image>) {
                        trackEvent(magicMode, autoCapture)
                        notifyImageAdded(images)
                    }
                })
    }

    /**
     * Activity.runOnUiThread runs the block at once if already on the UI thread, and otherwise
     * posts it. This lets the presenter callbacks call this method from any thread.
     */
    private fun notifyImageAdded(images: List<Image>) {
        mActivity.runOnUiThread {
            val previewParams = PreviewInfo
            // Only the first matching branch runs. TABLE_OCR and TRANSLATE_OCR hand the images to
            // their own fragment, while ERASE_WRITE and PDF-import types append them to
            // PreviewInfo. Other types store nothing here and only reach the tray below.
            if (previewParams.scanFileType == ScanFileType.TABLE_OCR) {
                mActivity.tableOcrFragment?.onImageAdded(images)
            } else if (previewParams.scanFileType == ScanFileType.TRANSLATE_OCR) {
                mActivity.translateOcrHomeFragment?.onImageAdded(images)
            } else if (previewParams.scanFileType == ScanFileType.ERASE_WRITE) {
                previewParams.addAll(images)
            } else if (previewParams.supportImportFromPdf()) {
                previewParams.addAll(images)
            }
            mActivity.magicTrayFragment?.onImageAdded(images)

            // This runs after the images are delivered, so the preview state and the ad/preview
            // visibility check see the new images.
            with(mActivity) {
                changeStateToPreview()
                cameraActionsFragment.checkPreviewAndAdVisibility()
            }
        }

    }

    /**
     * Maps the two flags to tracking labels: (false,false) gives manual_mode/capture and
     * (true,false) gives auto_mode/manual_capture. With autoCapture true, magicMode false gives
     * auto_mode/manual_capture and magicMode true gives auto_mode/capture.
     */
    private fun trackEvent(magicMode: Boolean, autoCapture: Boolean) {
        if (!magicMode && !autoCapture) {
            TrackingHelper.trackEvent(TrackingHelper.getCameraPageName(), "manual_mode", "capture")
        } else if (magicMode && !autoCapture) {
            TrackingHelper.trackEvent(TrackingHelper.getCameraPageName(), "auto_mode", "manual_capture")
        } else {
            TrackingHelper.trackEvent(TrackingHelper.getCameraPageName(), "auto_mode",
                    if (!magicMode) "manual_capture" else "capture")
        }
    }

    private fun trackNoteSizeReachedEvent() {
        mActivity.evernoteAppHelper.trackingHelper.trackEvent("paywall-enforced", "paywall_type",
                "note_size", 0L)
    }

    /**
     * Works like a capture but reads the JPEG bytes from the raw resource testImageId instead of
     * the camera. It skips the preview-state check that onCapturePressed makes.
     */
    @UiThread
    fun onCaptureLongPressed(@RawRes testImageId: Int) {
        val maxAdditionalImages = mActivity.storageHelper.maxAdditionalImages
        val logger = LogForest
        if (logger.isLoggable(Log.INFO, null)) {
            logger.log(Log.INFO, null, null, "magic - onCaptureLongPressed, state = $mState, maxAdditionalImages = $maxAdditionalImages")
        }

        // A zero or negative allowance stops here, before any state change or sound.
        if (maxAdditionalImages <= 0) {
            trackNoteSizeReachedEvent()
            ActivityVisibilityHelper.get(mActivity).showDialog(NoteSizeReachedDialog(), "NoteSizeReachedDialog")
            return
        }

        mActivity.changeState(State.CAPTURING_USER, true)

        PlaySoundUtils.playCaptureSound()

        // Fixed to false, so this path is tracked and routed as a user capture. magicMode is read
        // now, on the UI thread, before the worker starts.
        val autoCapture = false
        val magicMode = mState == State.MAGIC

        // Reading the resource happens off the UI thread. Any exception is only printed, so the
        // activity stays in CAPTURING_USER and no images are added.
        object : Thread() {
            override fun run() {
                var input: InputStream? = null

                try {
                    input = resources.openRawResource(testImageId)
                    val data = IoUtil.readStream(input)
                    handleCaptureEvent(data, magicMode, autoCapture)
                } catch (ex: Exception) {
                    ex.printStackTrace()
                } finally {
                    // Runs even when openRawResource threw, in which case input is still null.
                    IoUtil.close(input)
                }

            }
        }.start()

    }

    /**
     * userRequest false marks an automatic capture (autoCapture = !userRequest). fromVolumeUp is
     * only logged.
     */
    @UiThread
    fun onCapturePressed(userRequest: Boolean, fromVolumeUp: Boolean) {
        val maxAdditionalImages = mActivity.storageHelper.maxAdditionalImages
        val logger = LogForest
        if (logger.isLoggable(Log.INFO, null)) {
            logger.log(Log.INFO, null, null, "magic - onCapturePressed, user = $userRequest, focus = $fromVolumeUp, state = $mState, maxAdditionalImages = $maxAdditionalImages")
        }

        if (maxAdditionalImages <= 0) {
            trackNoteSizeReachedEvent()
            ActivityVisibilityHelper.get(mActivity).showDialog(NoteSizeReachedDialog(), "NoteSizeReachedDialog")
            return
        }

        // A capture starts only while in a preview state with the camera preview running.
        // Otherwise the press does nothing beyond logging.
        if (mState.isPreviewState() && mCameraHolder.isPreviewStarted) {
            // The tracker is started before takePicture and stopped inside its callback, so it
            // spans the time until the picture data arrives.
            val tracker = PerformanceTracker.get(1)

            tracker.start()

            // Both flags are taken before changeState, so they reflect the state at the moment of
            // the press.
            val autoCapture = !userRequest
            val magicMode = mState == State.MAGIC

            mActivity.changeState(if (userRequest) State.CAPTURING_USER else State.CAPTURING_MAGIC, true)

            val settings = mCameraHolder.cameraSettings

            // If the holder has no settings, the picture is taken without updating JPEG
            // orientation or GPS location.
            settings?.edit()
                    ?.setJpegOrientation(CameraUtils.getCameraOrientation())
                    ?.setGpsLocation(ImageQualityConfig.current.getGpsLocation())
                    ?.applyAsync()

            // Only the first callback argument, the picture bytes, is used. Routing then proceeds
            // as in handleCaptureEvent.
            mCameraHolder.takePicture(null, { data, _, _ ->
                val captureLogger = LogForest
                if (captureLogger.isLoggable(Log.INFO, null)) {
                    captureLogger.log(Log.INFO, null, null, "magic - takePicture onCapture")
                }
                tracker.stop()
                handleCaptureEvent(data, magicMode, autoCapture)
            })
        }
    }

}
