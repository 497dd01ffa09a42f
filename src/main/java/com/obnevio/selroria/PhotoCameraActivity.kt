/*
 * Captures an ID photo with CameraX, or imports one from the album, and hands the resulting file
 * Uri plus the IdPhotoSpec to PhotoConfirmActivity. Startup checks camera permission, then
 * startCamera waits for the camera provider and bindCameraUseCases binds a preview and an
 * ImageCapture for the current lensFacing and flashMode. The flash and flip buttons change those
 * two fields and rebind, so every change replaces the previous ImageCapture. Shooting, the
 * three-second countdown and the album path all end in navigateToConfirm. Album results arrive
 * through an RxBus sticky subscription, which is only acted on after openAlbum has set
 * waitingForAlbumResult.
 */
package com.obnevio.selroria

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.Keep
import androidx.appcompat.app.AppCompatActivity
import androidx.camera.core.AspectRatio
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import app.selroria.PhotoFiles
import app.selroria.ShutterSoundPlayer
import app.selroria.ViewStyleUtils
import app.logging.LogForest
import com.evernote.android.permission.Permission
import com.evernote.android.permission.PermissionManager
import com.evernote.android.permissions.PermissionExplainLayer
import com.obnevio.gallery.bean.AlbumFile
import com.obnevio.selroria.bean.IdPhotoSpec
import com.obnevio.rxbus.RxBusSubscribe
import identity.photo.config.PhotoConfig
import com.obnevio.rxbus.RxBus
import java.util.concurrent.Executors
import kotlin.math.roundToInt

/**
 * 获取证件照
 * 拍照
 * 相册选择
 */
class PhotoCameraActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * Mirrors the mode the current ImageCapture was built with; it only takes effect on the next
     * bindCameraUseCases.
     */
    private var flashMode = ImageCapture.FLASH_MODE_AUTO
    private var lensFacing = CameraSelector.LENS_FACING_FRONT
    /**
     * Null until the first bind succeeds, so takePhoto and changeFlashMode do nothing before the
     * camera is up.
     */
    private var imageCapture: ImageCapture? = null

    private val cameraProviderFuture by lazy {
        ProcessCameraProvider.getInstance(this)
    }
    private val mainThreadExecutor by lazy {
        ContextCompat.getMainExecutor(this)
    }
    private val executorService by lazy {
        Executors.newSingleThreadExecutor()
    }

    private var countDownTimer:CountDownTimer? = null

    /**
     * Passed through unchanged to the confirm screen; it survives recreation via
     * onSaveInstanceState.
     */
    private var photoSpec: IdPhotoSpec? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registering here means a sticky album event posted earlier is delivered as soon as the
        // activity registers.
        RxBus.getDefault().register(this)
        setContentView(R.layout.identity_activity_photo_camera)
        PhotoFiles.getPhotoDirectory(application)

        // After recreation the saved copy wins over the launch extra.
        photoSpec = if (savedInstanceState != null) savedInstanceState.getParcelable(SAVE_INSTANCE_ID_PHOTO_SPEC)
            else intent.getParcelableExtra(EXTRA_ID_PHOTO_SPEC)

        initView()
        requestCameraPermission()

        trackEvent("show", null)
    }

    private fun initView() {
        ViewStyleUtils.applyStatusBarStyle(this, this.resources.getColor(R.color.identity_color_232324))
        findViewById<ImageView>(R.id.identity_action_close)?.setOnClickListener(this)
        findViewById<ImageView>(R.id.identity_flash)?.setOnClickListener(this)
        findViewById<ImageView>(R.id.identity_action_album)?.setOnClickListener(this)
        findViewById<ImageView>(R.id.identity_stop_watch)?.setOnClickListener(this)
        findViewById<ImageView>(R.id.identity_flip_camera)?.setOnClickListener(this)
        findViewById<ImageView>(R.id.identity_take_photo)?.setOnClickListener(this)

        val tips = ArrayList<String>()
        tips.add(getString(R.string.identity_camera_tip_inside))
        tips.add(getString(R.string.identity_camera_tip_glasses))
        tips.add(getString(R.string.identity_camera_tip_dark_cloth))
        tips.add(getString(R.string.identity_camera_tip_jewelry))
        tips.add(getString(R.string.identity_camera_tip_light))
        tips.add(getString(R.string.identity_camera_tip_bg))
        tips.add(getString(R.string.identity_camera_tip_solid_color))
        // Each tip gets three leading spaces, so two tips give "   tipA   tipB".
        var tipsString = ""
        tips.forEach {
            tipsString += "   $it"
        }
        findViewById<TextView>(R.id.tv_identity_tips)?.apply {
            text = tipsString
            requestFocus()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelable(SAVE_INSTANCE_ID_PHOTO_SPEC, photoSpec)
        super.onSaveInstanceState(outState)
    }

    /**
     * Back and finishWithCancel report RESULT_CANCELED, while the close button calls finish()
     * without setting a result.
     */
    override fun onBackPressed() {
        setResult(RESULT_CANCELED)
        super.onBackPressed()
    }

    private fun finishWithCancel() {
        setResult(RESULT_CANCELED)
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering and cancelling the timer stop bus events and a pending onFinish from
        // reaching a destroyed activity.
        RxBus.getDefault().unregister(this)
        executorService.shutdown()
        countDownTimer?.cancel()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.identity_action_close -> {
                trackEvent("click_back", null)
                finish()
            }
            R.id.identity_flash -> {
                changeFlashMode()
            }
            R.id.identity_action_album -> {
                trackEvent("click_album", null)
                openAlbum()
            }
            R.id.identity_stop_watch -> {
                trackEvent("click_selfie", null)
                startCountdown()
            }
            R.id.identity_flip_camera -> {
                trackEvent("click_shortcut", null)
                // Toggles between front and back only, then rebinds so the new selector is used.
                lensFacing = if (CameraSelector.LENS_FACING_FRONT == lensFacing) {
                    CameraSelector.LENS_FACING_BACK
                } else {
                    CameraSelector.LENS_FACING_FRONT
                }
                startCamera()
            }
            R.id.identity_take_photo -> {
                trackEvent("click_shoot", null)
                takePhoto()
            }
        }
    }

    /**
     * Set by openAlbum so receiveImagesFromAlbum ignores list events that this screen did not ask
     * for.
     */
    private var waitingForAlbumResult = false
    private fun openAlbum() {
        PhotoConfig.PhotoConfigHolder.obtain().openPicker(this)
        waitingForAlbumResult = true
    }

    /**
     * Sticky delivery can hand over a list posted while another screen was in front; the flag
     * check below decides whether it is used.
     */
    @RxBusSubscribe(sticky = true)
    @Keep
    fun receiveImagesFromAlbum(images: ArrayList<AlbumFile>?) {
        images ?: return

        try {
            // The flag is cleared first, so a later sticky redelivery is ignored even if the
            // import below fails.
            if (waitingForAlbumResult) {
                waitingForAlbumResult = false
                // Dropping the sticky list and posting an empty AlbumFile keeps the same selection
                // from being delivered again to later subscribers.
                RxBus.getDefault().removeStickyEvent(images.javaClass)
                RxBus.getDefault().post(AlbumFile())

                // When ViewStyleUtils.canOpenWithStoragePermission returns true, storage
                // permission is requested and this selection is not imported.
                if (ViewStyleUtils.canOpenWithStoragePermission(application, intent)){
                    PermissionManager.get().requestPermissionAsyncInActivity(Permission.STORAGE, this)
                    return
                }

                // Only the first selected image is used; an empty list ends here after the sticky
                // event was already cleared.
                if (images.size <= 0) return
                val uri = Uri.fromFile(java.io.File(images[0].path))
                // The picked image is copied into a new timestamp-named file so the confirm screen
                // gets a file this module created.
                val position =PhotoFiles.createPhotoFileName(System.currentTimeMillis())

                PhotoFiles.copyUriToFile(application, uri, position)

                trackEvent("import_from_album_success", null)
                navigateToConfirm(Uri.fromFile(position))
            }
        } catch (e: Throwable) {
            if (LogForest.isLoggable(Log.INFO, null)) {
                LogForest.log(Log.INFO, null, null, "receiveImagesFromAlbum error: $e")
            }
        }
    }

    /**
     * Cycles AUTO, then ON, then OFF, then back to AUTO, reading the live ImageCapture's mode and
     * updating the icon to match.
     */
    private fun changeFlashMode() {
        imageCapture ?: return
        // The tracking postfix stays "auto" only for the OFF to AUTO step.
        var zoomRatioType = "auto"
        when (imageCapture!!.flashMode) {
            ImageCapture.FLASH_MODE_AUTO -> {
                flashMode = ImageCapture.FLASH_MODE_ON
                findViewById<ImageView>(R.id.identity_flash).setImageResource(R.drawable.identity_flash_on)
                zoomRatioType = "open"
            }
            ImageCapture.FLASH_MODE_ON -> {
                flashMode = ImageCapture.FLASH_MODE_OFF
                findViewById<ImageView>(R.id.identity_flash).setImageResource(R.drawable.identity_flash_off)
                zoomRatioType = "close"
            }
            ImageCapture.FLASH_MODE_OFF -> {
                flashMode = ImageCapture.FLASH_MODE_AUTO
                findViewById<ImageView>(R.id.identity_flash).setImageResource(R.drawable.identity_flash_auto)
            }
        }

        trackEvent("click_flash", zoomRatioType)
        // Rebinding is what applies the new flashMode, since ImageCapture is rebuilt from the
        // field.
        startCamera()
    }

    private fun requestCameraPermission() {
        if (hasCameraPermissions()) {
            startCamera()
        } else {
            PermissionExplainLayer.showExplainLayer(this, Permission.CAMERA)
            // Request code 1001 is matched in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, REQUIRED_PERMISSIONS, 1001)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 1001) {
            // Re-checks every required permission instead of reading grantResults; any denial
            // cancels the activity.
            if (hasCameraPermissions()) {
                startCamera()
            } else {
                finishWithCancel()
            }
        }
    }

    /**
     * Check if all required permissions have been granted
     */
    private fun hasCameraPermissions(): Boolean {
        // True only if every entry is granted; on API 28 and below that includes
        // WRITE_EXTERNAL_STORAGE.
        return REQUIRED_PERMISSIONS.all {
            ContextCompat.checkSelfPermission(
                baseContext, it
            ) == PackageManager.PERMISSION_GRANTED
        }
    }

    private fun startCamera() {
        // Posting onto the PreviewView defers binding until the view is attached, since
        // bindCameraUseCases reads its display rotation.
        findViewById<PreviewView>(R.id.identity_viewFinder)?.post {
            // Runs bindCameraUseCases on the main thread once the provider future completes, or
            // right away if it already has.
            cameraProviderFuture.addListener({
                bindCameraUseCases()
            }, mainThreadExecutor)
        }
    }

    private fun bindCameraUseCases() {
        // get() does not block here because this only runs from the future's listener.
        val cameraProvider: ProcessCameraProvider = cameraProviderFuture.get()
        val previewBuild = Preview.Builder()
        previewBuild.setTargetAspectRatio(AspectRatio.RATIO_4_3)
        findViewById<PreviewView>(R.id.identity_viewFinder)?.display?.let {
            previewBuild.setTargetRotation(it.rotation)
        }
        val preview =
            previewBuild.build()
        preview.setSurfaceProvider(findViewById<PreviewView>(R.id.identity_viewFinder).surfaceProvider)

        imageCapture = ImageCapture.Builder().setFlashMode(flashMode)
            .setTargetAspectRatio(AspectRatio.RATIO_4_3)
            .setTargetRotation(findViewById<PreviewView>(R.id.identity_viewFinder).display.rotation)
            .build()

        // Select the camera for the current lens facing
        val cameraSelector =
            CameraSelector.Builder().requireLensFacing(lensFacing).build()

        try {
            // Unbinding first makes each flip or flash change replace the previous preview and
            // capture rather than add to them.
            cameraProvider.unbindAll()
            val camera = cameraProvider.bindToLifecycle(
                this, cameraSelector, preview, imageCapture
            )
            // Requests a zoom ratio of 0.5 on every bind.
            camera.cameraControl.setZoomRatio(0.5f)
            // Cameras without a flash unit hide the flash button; with one, the torch is kept on
            // only in FLASH_MODE_ON.
            if (camera.cameraInfo.hasFlashUnit()) {
                findViewById<ImageView>(R.id.identity_flash).visibility = View.VISIBLE
                if (flashMode == ImageCapture.FLASH_MODE_ON) {
                    camera.cameraControl.enableTorch(true)
                } else {
                    camera.cameraControl.enableTorch(false)
                }
            } else {
                findViewById<ImageView>(R.id.identity_flash).visibility = View.GONE
            }
        } catch (e: Exception) {
            if (LogForest.isLoggable(Log.INFO, null)) {
                LogForest.log(Log.INFO, null, null, "startCamera error: $e")
            }
        }
    }

    private fun startCountdown() {
        // A 3000 ms timer with 1000 ms ticks; a tick with, say, 1995 ms left gives 1.995, rounded
        // to 2, and shows the "two" icon.
        this.countDownTimer = object : CountDownTimer(3000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Both buttons are disabled on each tick so neither the timer nor a manual shot
                // can be started while counting down.
                findViewById<ImageView>(R.id.identity_stop_watch)?.isEnabled = false
                findViewById<ImageView>(R.id.identity_stop_watch)?.isClickable = false
                findViewById<ImageView>(R.id.identity_take_photo)?.isEnabled = false
                findViewById<ImageView>(R.id.identity_take_photo)?.isClickable = false

                val time = (millisUntilFinished / 1000.toDouble()).roundToInt()
                when (time) {
                    1 ->
                        findViewById<ImageView>(R.id.identity_stop_watch)?.setImageResource(R.drawable.identity_stop_watch_one)
                    2 ->
                        findViewById<ImageView>(R.id.identity_stop_watch)?.setImageResource(R.drawable.identity_stop_watch_two)
                    3 ->
                        findViewById<ImageView>(R.id.identity_stop_watch)?.setImageResource(R.drawable.identity_stop_watch_three)
                }
            }

            override fun onFinish() {
                // The shot is taken before the buttons are re-enabled and the stopwatch icon is
                // restored.
                takePhoto()
                findViewById<ImageView>(R.id.identity_stop_watch)?.isEnabled = true
                findViewById<ImageView>(R.id.identity_stop_watch)?.isClickable = true
                findViewById<ImageView>(R.id.identity_take_photo)?.isEnabled = true
                findViewById<ImageView>(R.id.identity_take_photo)?.isClickable = true
                findViewById<ImageView>(R.id.identity_stop_watch)?.setImageResource(R.drawable.identity_stop_watch)
            }
        }

        countDownTimer?.start()
    }

    private fun takePhoto() {
        imageCapture ?: return

        try {
            // The output file is timestamp-named by PhotoFiles, so each shot is written to its own
            // file.
            val position = PhotoFiles.createPhotoFileName(System.currentTimeMillis())

            val outputFileOptions = ImageCapture.OutputFileOptions.Builder(position).build()

            ShutterSoundPlayer.playAsync(application)
            // Callbacks run on the main executor, so navigateToConfirm starts the next activity
            // from the UI thread.
            imageCapture!!.takePicture(outputFileOptions, mainThreadExecutor, object : ImageCapture.OnImageSavedCallback {
                override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
                    if (LogForest.isLoggable(Log.INFO, null)) {
                        LogForest.log(Log.INFO, null, null, "takePhoto onImageSaved: ${outputFileResults.savedUri}")
                    }
                    trackEvent("click_shoot_success", null)
                    // A null savedUri makes navigateToConfirm return without leaving the camera.
                    navigateToConfirm(outputFileResults.savedUri)
                }

                // A capture failure is only logged; no message is shown and the screen stays open.
                override fun onError(exception: ImageCaptureException) {
                    if (LogForest.isLoggable(Log.INFO, null)) {
                        LogForest.log(Log.INFO, null, null, "takePhoto onError: ${exception.message}")
                    }
                }
            })
        } catch (e: Throwable) {
            if (LogForest.isLoggable(Log.INFO, null)) {
                LogForest.log(Log.INFO, null, null, "takePhoto error $e")
            }
        }
    }

    /**
     * Ignores null, which covers a capture that reported no saved Uri.
     */
    private fun navigateToConfirm(uri: Uri?) {
        uri ?: return
        PhotoConfirmActivity.start(this, uri, photoSpec)
    }

    private fun trackEvent(event: String, postfix: String?) {
        // Every event is sent under the "id_photo_camera" category with an optional postfix.
        EventTracker.track("id_photo_camera", event, postfix)
    }

    companion object {

        private const val EXTRA_ID_PHOTO_SPEC = "extra_id_photo_spec"
        private const val SAVE_INSTANCE_ID_PHOTO_SPEC = "save_instance_id_photo_spec"

        /**
         * [android.Manifest.permission.CAMERA] and [android.Manifest.permission.WRITE_EXTERNAL_STORAGE] (API 28 and below only)
         */
        private val REQUIRED_PERMISSIONS = mutableListOf(Manifest.permission.CAMERA).apply {
            // WRITE_EXTERNAL_STORAGE is only required on API 28 and below.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            }
        }.toTypedArray()

        /**
         * Launches with startActivity, not for a result, so the RESULT_CANCELED set on back or
         * permission denial is not received by this caller.
         */
        fun start2(context: Context, photoSpec: IdPhotoSpec?) {
            val starter = Intent(context, PhotoCameraActivity::class.java)
            starter.putExtra(EXTRA_ID_PHOTO_SPEC, photoSpec)
            context.startActivity(starter)
        }

    }
}
