/*
 * A camera screen that takes one full-quality photo, returns it to the caller as an activity
 * result, and offers a flash toggle. The caller starts it through launch4Result. onCreate wires
 * the buttons and registers a camera listener, which onDestroy removes again. A flash tap asks the
 * camera for a new mode, and the listener's callback redraws the flash button. A capture tap sets
 * JPEG options, takes the picture, decodes it on the UI thread, rotates it if its shape disagrees
 * with the preview, and finishes with RESULT_OK. The toastTipFlashModeChange flag ties
 * changeFlashMode to updateFlashText, so only a tapped change shows a toast.
 */
package com.evernote.android.multishotcamera.magic

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.logging.LogForest
import config.ImageQualityConfig
import com.evernote.android.camera.CameraListener
import com.evernote.android.camera.CameraSettings
import com.evernote.android.camera.CameraSettings.FlashMode
import com.evernote.android.camera.ui.AutoFitTextureView
import com.evernote.android.multishotcamera.R
import com.evernote.android.multishotcamera.base.NewBaseCameraActivity
import com.evernote.util.ToastUtils
import com.scanlibrary.putBitmapResult
import com.obnevio.scannable.R.id
import com.evernote.android.multishotcamera.util.BitmapUtil

class MagicScanEsignatureActivity : NewBaseCameraActivity(), View.OnClickListener {
    /**
     * Kept in a field so onDestroy removes the same instance that initListener added.
     */
    private var mLifecycleAdapter: CameraListener.CameraListenerAdapter? = null
    /**
     * Holds the decoded capture, and is replaced by the rotated copy when rotation is needed.
     */
    private var mOriginalBitmap: Bitmap? = null
    // 切换闪光灯模式时提示用户
    private var toastTipFlashModeChange = false

    companion object {
        const val REQUEST_CODE = 2
        const val EXTRA_IMAGE = "EXTRA_IMAGE"
        /**
         * The two values below are only compared with each other; a square image or view counts as
         * vertical, because the tests use a strict greater-than.
         */
        private const val VERTICAL_ORIENTATION = 1 // 竖屏
        private const val HORIZONTAL__ORIENTATION = 2 // 横屏

        @JvmStatic
        fun launch4Result(activity: Activity?) {
            // Does nothing for a missing, destroyed or finishing caller.
            if (activity == null || activity.isDestroyed || activity.isFinishing) {
                return
            }
            val intent = Intent(activity, MagicScanEsignatureActivity::class.java)
            // The caller gets the result back under REQUEST_CODE in its onActivityResult.
            activity.startActivityForResult(intent, REQUEST_CODE)
        }
    }

    override fun getContentView(): Int = R.layout.amsc_activity_camera_magic

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initListener()
    }

    override fun onDestroy() {
        mCameraHolder.removeListener(mLifecycleAdapter)
        super.onDestroy()
    }

    override fun initAfterCreateView(view: View) {
        mTextureView = view.findViewById<AutoFitTextureView>(R.id.textureView_camera)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.amsc_camera_flash -> {
                changeFlashMode()
            }

            R.id.amsc_camera_action_capture -> {
                takePicture()
            }

            R.id.iv_back -> {
                finish()
            }
        }
    }

    private fun changeFlashMode() {
        val cameraSettings: CameraSettings? = mCameraHolder.cameraSettings
        // Ignores taps until the preview runs and settings exist.
        if (!isPreviewStarted() || cameraSettings == null) {
            return
        }
        var nextFlashMode: FlashMode? = null
        // A null current mode is treated as AUTO, so the next mode is TORCH or OFF.
        val flashMode = cameraSettings.getFlashMode() ?: FlashMode.AUTO
        // The cycle is flash/torch to OFF (else AUTO), AUTO/RED_EYE to TORCH (else OFF), and OFF
        // to AUTO (else TORCH). A device with only OFF and TORCH alternates between them. Any
        // other mode leaves nextFlashMode null, and nothing changes.
        when (flashMode) {
            FlashMode.ALWAYS_FLASH, FlashMode.TORCH -> {
                if (cameraSettings.isFlashModeSupported(FlashMode.OFF)) {
                    nextFlashMode = FlashMode.OFF
                } else if (cameraSettings.isFlashModeSupported(FlashMode.AUTO)) {
                    nextFlashMode = FlashMode.AUTO
                }
            }

            FlashMode.AUTO, FlashMode.RED_EYE -> {
                if (cameraSettings.isFlashModeSupported(FlashMode.TORCH)) {
                    nextFlashMode = FlashMode.TORCH
                } else if (cameraSettings.isFlashModeSupported(FlashMode.OFF)) {
                    nextFlashMode = FlashMode.OFF
                }
            }

            FlashMode.OFF -> {
                if (cameraSettings.isFlashModeSupported(FlashMode.AUTO)) {
                    nextFlashMode = FlashMode.AUTO
                } else if (cameraSettings.isFlashModeSupported(FlashMode.TORCH)) {
                    nextFlashMode = FlashMode.TORCH
                }
            }

            else -> {

            }
        }
        if (nextFlashMode != null) {
            // The flag is set before the async apply, so the listener callback that follows shows
            // the toast.
            toastTipFlashModeChange = true
            cameraSettings.edit().setFlashMode(nextFlashMode).applyAsync()
        }
    }

    private fun exit(bitmap: Bitmap?) {
        val intent = Intent()
        // A null bitmap still gives RESULT_OK, with an intent that has no image.
        bitmap?.let {
            intent.putBitmapResult(bitmap)
        }
        setResult(RESULT_OK, intent)
        finish()
    }

    private fun initListener() {
        findViewById<LinearLayout>(id.amsc_camera_action_capture).setOnClickListener(this)
        findViewById<RelativeLayout>(id.amsc_camera_flash).setOnClickListener(this)
        findViewById<ImageView>(id.iv_back).setOnClickListener(this)
        mLifecycleAdapter = object : CameraListener.CameraListenerAdapter() {
            override fun onCameraChangeSettings(appliedSettings: CameraSettings.AppliedSettings) {
                // Redraws only when the flash key is among the applied changes.
                if (appliedSettings.isPending(CameraSettings.flashModeKey)) {
                    updateFlashText(appliedSettings.afterValues.flashMode)
                }
            }
        }
        mCameraHolder.addListener(mLifecycleAdapter)
    }

    private fun isPreviewStarted(): Boolean {
        return mCameraHolder.checkPreviewState(mTextureView, mCameraHolder.cameraSessionId)
    }

    private fun onCaptureResult(bytes: ByteArray?) {
        // With null bytes the screen simply stays open.
        if (bytes == null) return
        // The post moves decoding and exit onto the UI thread through the view.
        getTextureView().post {
            mOriginalBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
            // If decoding fails, the method returns without finishing.
            mOriginalBitmap ?: return@post
            // For example, a 1080x1920 preview is vertical and a 4000x3000 capture is horizontal,
            // so the bitmap is passed to getRotateBitmap with 90. Matching shapes pass through
            // unchanged.
            val previewOrientation = if (getTextureView().width > getTextureView().height) HORIZONTAL__ORIENTATION else VERTICAL_ORIENTATION
            val originalOrientation = if (mOriginalBitmap!!.width > mOriginalBitmap!!.height) HORIZONTAL__ORIENTATION else VERTICAL_ORIENTATION
            if (previewOrientation != originalOrientation) {
                mOriginalBitmap = BitmapUtil.getRotateBitmap(90, mOriginalBitmap!!)
            }
            exit(mOriginalBitmap)
        }
    }

    private fun takePicture() {
        // A null cameraSettings throws at the !!, and onFailure only logs it, so no picture is
        // taken and the screen stays open.
        runCatching {
            mCameraHolder.cameraSettings!!.edit()
                .setJpegQuality(100)
                .setJpegOrientation(ImageQualityConfig.getInstance().getJpegOrientation())
                .applyAsync()
            // The two size arguments of the callback are ignored.
            mCameraHolder.takePicture(null) { bytes: ByteArray?, _: Int, _: Int ->
                onCaptureResult(bytes)
            }
        }.onFailure {
            // The failure is logged only when INFO logging is enabled.
            if (LogForest.isLoggable(Log.INFO, null)) {
                LogForest.log(Log.INFO, null, null, "magic - takePicture error $it")
            }
        }
    }

    private fun updateFlashText(flashMode: FlashMode?) {
        val cameraSettings = mCameraHolder.cameraSettings ?: return
        val supportedFlashModes = cameraSettings.getSupportedFlashModes()
        // With no new mode given, the current setting is shown instead.
        val finalFlashMode = flashMode ?: cameraSettings.getFlashMode()
        runOnUiThread {
            // The button is shown only when the mode is known and at least two modes are
            // supported. Otherwise it is made INVISIBLE, so it still keeps its layout space.
            if (finalFlashMode != null && supportedFlashModes != null && supportedFlashModes.size >= 2) {
                findViewById<RelativeLayout>(id.amsc_camera_flash)?.apply {
                    visibility = View.VISIBLE
                }
                var flashModeDesc: String
                // The else branch shows OFF and any mode not matched above as off.
                when (finalFlashMode) {
                    FlashMode.ALWAYS_FLASH, FlashMode.TORCH -> {
                        findViewById<ImageView>(id.amsc_camera_flash_img)?.setImageResource(R.drawable.amsc_magic_flash_on)
                        findViewById<TextView>(id.amsc_camera_flash_text)?.setText(R.string.amsc_flash_on)
                        flashModeDesc = getString(R.string.amsc_flash_on)
                    }

                    FlashMode.AUTO, FlashMode.RED_EYE -> {
                        findViewById<ImageView>(id.amsc_camera_flash_img)?.setImageResource(R.drawable.amsc_magic_flash_auto)
                        findViewById<TextView>(id.amsc_camera_flash_text)?.setText(R.string.amsc_flash_auto)
                        flashModeDesc = getString(R.string.amsc_flash_auto)
                    }

                    else -> {
                        findViewById<ImageView>(id.amsc_camera_flash_img)?.setImageResource(R.drawable.amsc_magic_flash_off)
                        findViewById<TextView>(id.amsc_camera_flash_text)?.setText(R.string.amsc_flash_off)
                        flashModeDesc = getString(R.string.amsc_flash_off)
                    }
                }
                // Clearing the flag means later setting changes not caused by a tap show no toast.
                if (toastTipFlashModeChange) {
                    toastTipFlashModeChange = false
                    ToastUtils.showLongText(flashModeDesc)
                }
            } else {
                findViewById<RelativeLayout>(id.amsc_camera_flash)?.apply {
                    visibility = View.INVISIBLE
                }
            }
        }
    }
}
