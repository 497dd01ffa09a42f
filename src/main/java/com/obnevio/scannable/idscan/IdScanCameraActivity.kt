/*
 * Runs a camera screen that collects one or more photos of a certificate, one step at a time, and
 * passes the processed result on. Each photo, whether shot through CameraX or picked in the
 * gallery, is turned into Image objects by MagicPresenter and then handed to onImagesReceived.
 * That method either moves scanStep forward and redraws the tip, guideline and preview, or sends
 * all collected images to processImages. processImages finds the document area with the PageCam
 * engine on an RxJava io thread, stores a cropped colored file on each Image, and then calls
 * finishWithImages. The methods share images, scanStep, certificateType and fromCrop, which
 * survive recreation through the instance-state bundle, and the camera binds only once permissions
 * are granted and the preview view has been posted to.
 */
package com.obnevio.scannable.idscan

import com.evernote.android.bitmap.ImageFormat2
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.DrawableRes
import androidx.annotation.Keep
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.camera.core.AspectRatio
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.evernote.android.multishotcamera.AddImageCallback
import com.evernote.android.multishotcamera.CertificateType
import com.evernote.android.multishotcamera.ExifData
import com.evernote.android.multishotcamera.MagicPresenter
import com.evernote.android.multishotcamera.PreviewInfo
import com.evernote.android.multishotcamera.ScanFileType
import com.evernote.android.multishotcamera.ScanStep
import com.evernote.android.multishotcamera.database.Image
import com.evernote.android.multishotcamera.magic.CertificateResultEditActivity
import com.evernote.android.multishotcamera.magic.data.MagicPref
import com.evernote.android.multishotcamera.magic.image.ImageType
import com.evernote.android.multishotcamera.util.AnimatorCompat
import com.evernote.android.multishotcamera.util.MagicFileHelper
import com.evernote.android.multishotcamera.util.UiUtil
import com.evernote.android.pagecam.PageCamEngine
import com.evernote.android.pagecam.PageCamScheduler
import com.evernote.android.pagecam.Rotation2
import com.evernote.android.permission.Permission
import com.evernote.android.permission.PermissionManager
import com.evernote.android.permissions.PermissionExplainLayer
import com.evernote.util.ActionBarUtils
import com.evernote.util.ToastUtils
import com.scanlibrary.ScanActivity
import com.scanlibrary.getColoredFileName
import com.obnevio.gallery.ui.GalleryMainActivity
import com.obnevio.gallery.bean.AlbumFile
import com.obnevio.library.ocr.ui.OcrLoadingDialog
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.scannable.R
import com.obnevio.scannable.ScanTracker
import com.obnevio.scannable.TrackingHelper
import app.selroria.ShutterSoundPlayer
import app.selroria.ViewStyleUtils
import app.logging.LogForest
import imageutil.compressToByteArray
import io.reactivex.disposables.CompositeDisposable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import io.reactivex.ObservableEmitter
import com.obnevio.rxbus.RxBus
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.Observable

/**
 * Handles clicks for all five of its control views itself, and listens for a single global layout
 * pass of the preview container to measure the rects that are sent along with each captured photo.
 */
class IdScanCameraActivity : AppCompatActivity(), View.OnClickListener,
    ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Picks the tip text and guideline overlay and decides where a new image goes; it is reset to
     * FIRST in finish and before each processing run.
     */
    private var scanStep = ScanStep.FIRST
    /**
     * While this is null, updateStepUi and onImagesReceived return at once, so no step UI is drawn
     * and captured images are dropped.
     */
    private var certificateType: CertificateType? = null
    /**
     * In crop mode every received batch is processed and returned right away as the activity
     * result, and the step controls stay hidden.
     */
    private var fromCrop: Boolean = false
    /**
     * Holds the step extra exactly as initData read it, before it is matched against the step
     * ordinals.
     */
    private var startStepIndex: Int = 0

    private val disposables: CompositeDisposable = CompositeDisposable()
    /**
     * Set by openGallery and cleared on the first album event, so addImagesFromAlbum imports at
     * most one sticky delivery per gallery visit.
     */
    private var awaitingAlbumResult: Boolean = false

    private var progressDialog: OcrLoadingDialog? = null
    /**
     * Stays null until bindCamera runs, and takePhoto and setFlashMode2 return early while it is
     * null; each rebind replaces it.
     */
    private var imageCapture: ImageCapture? = null

    /**
     * Holds the images collected for the current certificate in step order; backPreviousStep
     * removes from the end, and the step preview shows the last one.
     */
    private val images: ArrayList<Image> = ArrayList()
    /**
     * Read only when ImageCapture is built, so a change takes effect through a rebind.
     */
    private var flashMode: Int = ImageCapture.FLASH_MODE_OFF

    /**
     * Filled once by onGlobalLayout with the preview's global visible rect; it stays empty if a
     * photo is added before that layout pass.
     */
    private val viewFinderRect: Rect = Rect()
    private val guidelineRect: Rect = Rect()

    /**
     * Undoes the most recent step. Example: at THIRD with two images it returns to SECOND, drops
     * the second image from the list at once, and deletes that image's files on the IO dispatcher.
     * Only after the deletion job completes does it redraw on the main thread, so the preview then
     * shows the first image. An empty list finishes instead, and FIRST finishes without removing
     * anything.
     */
    private fun backPreviousStep() {
        if (images.isEmpty()) {
            finish()
            return
        }
        runCatching {
            when (scanStep) {
                ScanStep.FIRST -> finish()
                ScanStep.SECOND -> {
                    scanStep = ScanStep.FIRST
                    // The image of the step being undone leaves the list; its files are deleted off the main thread
                    val imageToDelete = images.removeLast()
                    lifecycleScope.launch(Dispatchers.IO) {
                        MagicFileHelper.deleteFilesForImage(imageToDelete)
                    }.invokeOnCompletion {
                        runOnUiThread { updateStepUi() }
                    }
                }
                ScanStep.THIRD -> {
                    scanStep = ScanStep.SECOND
                    val imageToDelete = images.removeLast()
                    lifecycleScope.launch(Dispatchers.IO) {
                        MagicFileHelper.deleteFilesForImage(imageToDelete)
                    }.invokeOnCompletion {
                        runOnUiThread { updateStepUi() }
                    }
                }
            }
        }
    }

    /**
     * Used when camera permission is refused, so the caller sees RESULT_CANCELED.
     */
    private fun cancelAndFinish() {
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    /**
     * Does nothing, not even storing the mode, until the camera has been bound once. After that it
     * updates the icon and rebinds, and the unbindAll in bindCamera lets a new ImageCapture pick
     * up the mode.
     */
    private fun setFlashMode2(flash: Int) {
        imageCapture ?: return
        flashMode = flash
        updateFlashIcon()
        startCameraWhenLaidOut()
    }

    /**
     * Returns early when the shutter is already in the requested state; otherwise it sets both
     * enabled and clickable, so taps are ignored while a capture is in flight.
     */
    private fun setShutterEnabled(isEnabled: Boolean) {
        val shutterButton = findViewById<AppCompatImageView>(R.id.scan_take_photo)
        if (shutterButton != null && shutterButton.isEnabled == isEnabled) {
            return
        }
        findViewById<ImageView>(R.id.scan_take_photo)?.isEnabled = isEnabled
        findViewById<ImageView>(R.id.scan_take_photo)?.isClickable = isEnabled
    }

    /**
     * The request uses code 1001, which onRequestPermissionsResult checks before it either starts
     * the camera or cancels.
     */
    private fun requestCameraPermission() {
        if (hasAllPermissions()) {
            startCameraWhenLaidOut()
            return
        }
        PermissionExplainLayer.showExplainLayer(this@IdScanCameraActivity, Permission.CAMERA)
        ActivityCompat.requestPermissions(this@IdScanCameraActivity, REQUIRED_PERMISSIONS, 1001)
    }

    /**
     * On later steps it asks for confirmation first, and confirming runs exit, which deletes every
     * collected image's files.
     */
    private fun handleBackPressed() {
        if (scanStep == ScanStep.FIRST) {
            finish()
        } else {
            showUndoConfirmDialog()
        }
    }

    /**
     * Chooses by step first and certificate type second. Every type has its own mask on FIRST; on
     * SECOND only ID, DRIVERS and BANKCARD get a step-two mask, while HOUSEHOLD and VEHICLE reuse
     * their step-one mask and all others fall back to the general one; on THIRD only VEHICLE keeps
     * its own.
     */
    @DrawableRes
    private fun getGuidelineResId(type: CertificateType): Int {
        return when (scanStep) {
            ScanStep.FIRST -> when (type) {
                CertificateType.ID -> R.drawable.idscan_step_one_mask_id
                CertificateType.HOUSEHOLD -> R.drawable.idscan_step_one_mask_household
                CertificateType.PASSPORT -> R.drawable.idscan_step_one_mask_passport
                CertificateType.DIPLOMA -> R.drawable.idscan_step_one_mask_diploma
                CertificateType.DRIVERS -> R.drawable.idscan_step_one_mask_drivers
                CertificateType.VEHICLE -> R.drawable.idscan_step_one_mask_vehicle
                CertificateType.DEED -> R.drawable.idscan_step_one_mask_deed
                CertificateType.BUSINESS -> R.drawable.idscan_step_one_mask_business
                CertificateType.GENERAL -> R.drawable.idscan_step_one_mask_general
                CertificateType.BANKCARD -> R.drawable.idscan_step_one_mask_bankcard
            }
            ScanStep.SECOND -> when (type) {
                CertificateType.ID -> R.drawable.idscan_step_two_mask_id
                CertificateType.HOUSEHOLD -> R.drawable.idscan_step_one_mask_household
                CertificateType.DRIVERS -> R.drawable.idscan_step_two_mask_drivers
                CertificateType.VEHICLE -> R.drawable.idscan_step_one_mask_vehicle
                CertificateType.BANKCARD -> R.drawable.idscan_step_two_mask_bankcard
                else -> R.drawable.idscan_step_one_mask_general
            }
            ScanStep.THIRD -> when (type) {
                CertificateType.VEHICLE -> R.drawable.idscan_step_one_mask_vehicle
                else -> R.drawable.idscan_step_one_mask_general
            }
        }
    }

    /**
     * Mirrors getGuidelineResId step for step, so a tip always matches the overlay; for example ID
     * on SECOND shows the back-of-card tip next to the step-two ID mask.
     */
    @StringRes
    private fun getTipTextResId(type: CertificateType): Int {
        return when (scanStep) {
            ScanStep.FIRST -> when (type) {
                CertificateType.ID -> R.string.idscan_tip_id_card_front
                CertificateType.HOUSEHOLD -> R.string.idscan_tip_household_first
                CertificateType.PASSPORT -> R.string.idscan_tip_passport
                CertificateType.DIPLOMA -> R.string.idscan_tip_diploma
                CertificateType.DRIVERS -> R.string.idscan_tip_drivers_license_front
                CertificateType.VEHICLE -> R.string.idscan_tip_vehicle_license_front
                CertificateType.DEED -> R.string.idscan_tip_deed
                CertificateType.BUSINESS -> R.string.idscan_tip_business_license
                CertificateType.GENERAL -> R.string.idscan_tip_general
                CertificateType.BANKCARD -> R.string.idscan_tip_bankcard_front
            }
            ScanStep.SECOND -> when (type) {
                CertificateType.ID -> R.string.idscan_tip_id_card_back
                CertificateType.HOUSEHOLD -> R.string.idscan_tip_household_personal
                CertificateType.DRIVERS -> R.string.idscan_tip_drivers_license_back
                CertificateType.VEHICLE -> R.string.idscan_tip_vehicle_license_back
                CertificateType.BANKCARD -> R.string.idscan_tip_bankcard_back
                else -> R.string.idscan_tip_general
            }
            ScanStep.THIRD -> when (type) {
                CertificateType.VEHICLE -> R.string.idscan_tip_vehicle_license_third
                else -> R.string.idscan_tip_general
            }
        }
    }

    /**
     * Returns without doing anything once the activity is finishing or destroyed, which covers a
     * processing callback that arrives late. In crop mode only the first image is returned, as
     * EXTRA_IMAGE with RESULT_OK, and an empty list finishes without setting a result. Otherwise
     * the whole list goes to the certificate edit screen.
     */
    private fun finishWithImages(
        pCertificateType: CertificateType,
        localImages: ArrayList<Image>
    ) {
        if (isFinishing || isDestroyed) {
            return
        }
        if (fromCrop) {
            if (localImages.isNotEmpty()) {
                val resultIntent = Intent()
                resultIntent.putExtra("EXTRA_IMAGE", localImages[0])
                setResult(Activity.RESULT_OK, resultIntent)
            }
            finish()
            return
        }
        CertificateResultEditActivity.startActivity(this, pCertificateType, localImages)
        finish()
    }

    /**
     * checkSelfPermission returns PERMISSION_GRANTED only when granted, so any other value
     * fails the check.
     */
    private fun hasAllPermissions(): Boolean {
        for (permission in REQUIRED_PERMISSIONS) {
            // Stops at the first permission that is missing, so the camera starts only when every
            // entry of REQUIRED_PERMISSIONS is granted.
            if (ContextCompat.checkSelfPermission(baseContext, permission) != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }
        return true
    }

    /**
     * Limits the selection to a single picture; the picked files come back through the sticky
     * RxBus event handled by addImagesFromAlbum, and the flag set here lets that handler accept
     * them.
     */
    private fun openGallery() {
        val intent = Intent(this@IdScanCameraActivity, GalleryMainActivity::class.java)
        intent.putExtra("EXTRA_MAX_COUNT", 1)
        startActivityForResult(intent, 850)
        awaitingAlbumResult = true
    }

    /**
     * Shows the loading dialog, then processes the images one after another on an io thread, since
     * each engine call blocks. Errors are turned into a false value, so the success branch still
     * hides the dialog and finishes with the images in whatever state they reached. The error
     * lambda therefore only sees failures that come after onErrorReturn, such as one thrown by the
     * success handler.
     */
    private fun processImages(
        pCertificateType: CertificateType,
        localImages: ArrayList<Image>
    ) {
        showProgressDialog()
        val d = Observable.create<Boolean> { emitter: ObservableEmitter<Boolean> ->
            val it = localImages.iterator()
            while (it.hasNext()) {
                val image = it.next()
                // Each image is decoded from its stored file and then re-encoded at quality 100,
                // in the format named by its mime type, because the engine and ExifData both take
                // encoded bytes.
                val imageFile = MagicFileHelper.getImageFile(image)
                val sourceBitmap = BitmapFactory.decodeFile(imageFile.path)
                val imageFormat = ImageFormat2.fromMimeType(image.mime)
                val compressFormat = imageFormat.compressFormat
                val sourceData = sourceBitmap.compressToByteArray(compressFormat, 100)
                val scanMode = ImageType.PHOTO_TRANSFORMED
                val imageOrientation = ExifData.getOrientation(sourceData)
                val pageCamMode = scanMode.pageCamMode
                // The engine is released and destroyed inside the worker block, after its result
                // is read, so each image gets a fresh engine instance.
                val result = PageCamScheduler.runOnWorker(pageCamMode, true) { instructor: PageCamEngine ->
                    instructor.processImage(sourceData, Rotation2.fromValue(imageOrientation))
                    val xmlResult = instructor.getResult()
                    instructor.release()
                    instructor.destroy()
                    return@runOnWorker xmlResult
                }.blockingGet()
                val documentArea = result.documentArea
                // When no document area is found, the image keeps its earlier coloredFileName and
                // no cropped file is written.
                if (documentArea != null) {
                    // Crops the source bitmap to the four corners the engine reported, given in
                    // the order top-left, top-right, bottom-left, bottom-right.
                    val bitmap = ScanActivity.getScannedBitmap(
                        sourceBitmap,
                        documentArea.getTopLeftX().toFloat(),
                        documentArea.getTopLeftY().toFloat(),
                        documentArea.getTopRightX().toFloat(),
                        documentArea.getTopRightY().toFloat(),
                        documentArea.getBottomLeftX().toFloat(),
                        documentArea.getBottomLeftY().toFloat(),
                        documentArea.getBottomRightX().toFloat(),
                        documentArea.getBottomRightY().toFloat()
                    )
                    sourceBitmap.recycle()
                    if (bitmap != null) {
                        // The cropped bitmap is encoded in the same format as the source before
                        // getColoredFileName turns those bytes into the file name stored on the
                        // image.
                        val colorFileName = getColoredFileName(bitmap.compressToByteArray(compressFormat, 100))
                        image.coloredFileName = colorFileName
                        MagicPresenter.getInstance(application).buildForColoredInfo(image, null)
                        bitmap.recycle()
                    } else {
                        // A null crop result clears the colored name on the image.
                        image.coloredFileName = ""
                    }
                }
            }
            emitter.onNext(true)
            emitter.onComplete()
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn { throwable: Throwable ->
                throwable.printStackTrace()
                if (LogForest.isLoggable(Log.ERROR, null)) {
                    LogForest.forceLog(Log.ERROR, null, null, "magic - processToEdit onErrorReturn: $throwable")
                }
                false
            }
            .subscribe(
                { aBoolean: Boolean ->
                    hideProgressDialog()
                    // The emitted Boolean is ignored; a run that failed part of the way still goes
                    // to finishWithImages.
                    finishWithImages(pCertificateType, localImages)
                },
                { throwable: Throwable ->
                    hideProgressDialog()
                    throwable.printStackTrace()
                    if (LogForest.isLoggable(Log.ERROR, null)) {
                        LogForest.forceLog(Log.ERROR, null, null, "magic - processAndIntentToEdit error: $throwable")
                    }
                }
            )
        // Disposed in onDestroy, so a run still in progress does not call back into a destroyed
        // activity.
        disposables.add(d)
    }

    private fun updateFlashIcon() {
        // A flash mode outside the three CameraX constants leaves the current icon unchanged.
        val iconRes = when (flashMode) {
            ImageCapture.FLASH_MODE_AUTO -> R.drawable.idscan_flash_auto
            ImageCapture.FLASH_MODE_ON -> R.drawable.idscan_flash_on
            ImageCapture.FLASH_MODE_OFF -> R.drawable.idscan_flash_off
            else -> null
        }
        if (iconRes != null) {
            findViewById<ImageView>(R.id.scan_action_flash)?.setImageResource(iconRes)
        }
    }

    /**
     * Redraws the tip and guideline for the current step and type. Crop mode hides the back, index
     * and preview views. In normal mode, steps after FIRST show the last captured image, rotated
     * by its stored rotation, and the step's ordinal as the index text. FIRST hides both.
     */
    private fun updateStepUi() {
        val type = certificateType ?: return

        findViewById<TextView>(R.id.tv_scan_tips)?.setText(getTipTextResId(type))
        findViewById<ImageView>(R.id.iv_scan_guideline)?.setImageResource(getGuidelineResId(type))

        if (fromCrop) {
            findViewById<ImageView>(R.id.scan_step_back)?.visibility = View.GONE
            findViewById<TextView>(R.id.tv_scan_step_index)?.visibility = View.GONE
            findViewById<ImageView>(R.id.iv_scan_preview)?.visibility = View.GONE
        } else {
            findViewById<ImageView>(R.id.scan_step_back)?.visibility = View.VISIBLE
            if (scanStep.ordinal > ScanStep.FIRST.ordinal) {
                // Both Glide caches are skipped, so each call decodes the file again instead of
                // reusing an earlier bitmap loaded from the same path.
                Glide.with(findViewById<ImageView>(R.id.iv_scan_preview))
                    .load(MagicFileHelper.getImageToShow(images.last()))
                    .apply(RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE))
                    .into(findViewById<ImageView>(R.id.iv_scan_preview))
                findViewById<ImageView>(R.id.iv_scan_preview)?.rotation = images.last().rotation.toFloat()
                findViewById<ImageView>(R.id.iv_scan_preview)?.visibility = View.VISIBLE

                findViewById<TextView>(R.id.tv_scan_step_index)?.text = scanStep.ordinal.toString()
                findViewById<TextView>(R.id.tv_scan_step_index)?.visibility = View.VISIBLE
            } else {
                findViewById<TextView>(R.id.tv_scan_step_index)?.visibility = View.GONE
                findViewById<ImageView>(R.id.iv_scan_preview)?.visibility = View.GONE
            }
        }
    }

    /**
     * Highlights the flash button while the popup is open and clears the background on dismiss.
     * The popup opens 8 dp below the button, and a selection goes through setFlashMode2, which
     * rebinds the camera.
     */
    private fun showFlashPopup() {
        findViewById<ImageView>(R.id.scan_action_flash)?.setBackgroundResource(R.drawable.amsc_idscan_home_flash_icon_bg)
        val flashPopup = FlashModePopup(this@IdScanCameraActivity, flashMode)
        flashPopup.setDismissCallback {
            findViewById<ImageView>(R.id.scan_action_flash)?.setBackgroundResource(0)
        }
        flashPopup.setSelectCallback { selectedFlash: Int ->
            setFlashMode2(selectedFlash)
        }
        flashPopup.showAsDropDown(
            findViewById(R.id.scan_action_flash),
            0,
            UiUtil.dip2px(this@IdScanCameraActivity, 8.0f),
            Gravity.BOTTOM
        )
    }

    /**
     * Deletes the files of every collected image on the IO dispatcher. The list is cleared and the
     * activity finished on the main thread only after that loop completes, so the list is not
     * changed while it is being iterated.
     */
    private fun exit() {
        lifecycleScope.launch(Dispatchers.IO) {
            for (image in images) {
                MagicFileHelper.deleteFilesForImage(image)
            }
        }.invokeOnCompletion {
            runOnUiThread {
                images.clear()
                finish()
            }
        }
    }

    /**
     * Posting to the preview view queues the bind behind work already pending on the main thread;
     * bindCamera reads this view's display rotation and surface provider.
     */
    private fun startCameraWhenLaidOut() {
        findViewById<PreviewView>(R.id.scan_viewFinder)?.post { bindCameraWhenReady() }
    }

    /**
     * The listener runs bindCamera on the main thread once the provider future completes; if it
     * has already completed, the listener runs right away.
     */
    private fun bindCameraWhenReady() {
        val runnable = Runnable {
            bindCamera()
        }
        cameraProviderFuture.addListener(runnable, mainThreadExecutor)
    }

    /**
     * Lazy, so the process camera provider is requested on first use and every later rebind reuses
     * the same future.
     */
    private val cameraProviderFuture by lazy {
        ProcessCameraProvider.getInstance(this)
    }

    private val mainThreadExecutor: Executor by lazy {
        ContextCompat.getMainExecutor(this)
    }

    private val executorService: ExecutorService by lazy {
        Executors.newSingleThreadExecutor()
    }

    /**
     * Called only from the future listener, so get returns the completed provider without waiting.
     * Preview and capture both target 4:3 on the back lens, and unbindAll first lets a rebind, for
     * example after a flash change, replace the old use cases.
     */
    @SuppressLint("RestrictedApi")
    private fun bindCamera() {
        val cameraProvider = cameraProviderFuture.get() as ProcessCameraProvider

        val previewBuilder = Preview.Builder()
        previewBuilder.setTargetAspectRatio(AspectRatio.RATIO_4_3)
        // The preview rotation is set only when the view already has a display.
        findViewById<PreviewView>(R.id.scan_viewFinder)?.display?.rotation?.let {
            previewBuilder.setTargetRotation(it)
        }

        val preview = previewBuilder.build()
        preview.setSurfaceProvider(findViewById<PreviewView>(R.id.scan_viewFinder).surfaceProvider)

        imageCapture = ImageCapture.Builder()
            .setFlashMode(flashMode)
            .setTargetAspectRatio(AspectRatio.RATIO_4_3)
            .setTargetRotation(findViewById<PreviewView>(R.id.scan_viewFinder).display.rotation)
            .build()

        val cameraSelector = CameraSelector.Builder()
            .requireLensFacing(CameraSelector.LENS_FACING_BACK)
            .build()

        try {
            cameraProvider.unbindAll()

            val camera = cameraProvider.bindToLifecycle(this, cameraSelector, preview, imageCapture)
            // Asks for a zoom ratio of 0.5 each time the camera is bound.
            camera.cameraControl.setZoomRatio(0.5f)
            // On devices without a flash unit the flash button is hidden. With one, the torch is
            // on only in FLASH_MODE_ON, so the light stays on during preview and not just at
            // capture.
            if (camera.cameraInfo.hasFlashUnit()) {
                findViewById<ImageView>(R.id.scan_action_flash)?.visibility = View.VISIBLE
                if (flashMode == ImageCapture.FLASH_MODE_ON) {
                    camera.cameraControl.enableTorch(true)
                } else {
                    camera.cameraControl.enableTorch(false)
                }
            } else {
                findViewById<ImageView>(R.id.scan_action_flash)?.visibility = View.GONE
            }
        } catch (e: Exception) {
            if (LogForest.isLoggable(Log.INFO, null)) {
                LogForest.forceLog(Log.INFO, null, null, "idScanCamera startCamera error: $e")
            }
        }
    }

    /**
     * Dismisses a dialog that is still showing and then clears the field; a dialog that is no
     * longer showing returns early and keeps its reference.
     */
    private fun hideProgressDialog() {
        progressDialog?.let {
            if (it.isShowing == false) {
                return
            }
            it.dismiss()
        }
        progressDialog = null
    }

    /**
     * Posts the animation so it starts on the next main-thread pass, after the click has been
     * handled.
     */
    private fun animateShutterButton() {
        findViewById<AppCompatImageView>(R.id.scan_take_photo)?.post { animateShutterPress() }
    }

    /**
     * Cancels any shutter animation still running before scaling to 80% over 100 ms; the end
     * action receives a flag that tells resetShutterScale whether the animation was cancelled.
     */
    private fun animateShutterPress() {
        val shutterView = findViewById<AppCompatImageView>(R.id.scan_take_photo) ?: return
        shutterView.animate().cancel()
        AnimatorCompat.from(shutterView).setDuration(100L).withLayer().scaleX(0.8f).scaleY(0.8f).withEndAction { resetShutterScale(shutterView, it) }
    }

    /**
     * A cancelled animation leaves the scale where it stopped, and the next press that completes
     * snaps it back to full size.
     */
    private fun resetShutterScale(shutterView: AppCompatImageView, wasCancelled: Boolean) {
        if (wasCancelled) {
            return
        }
        shutterView.scaleX = 1.0f
        shutterView.scaleY = 1.0f
    }

    /**
     * Order matters here: restored values come first, then the intent wins. The restored fromCrop
     * is always overwritten by the extra. A step extra matching a step ordinal sets the step only
     * on a fresh start, and that includes the default 0 when the extra is absent.
     */
    private fun initData(savedInstanceState: Bundle?) {
        // PreviewInfo supplies the type for a fresh start; a value restored from the saved state
        // overrides it.
        certificateType = PreviewInfo.certificateType
        savedInstanceState?.let { savedState ->
            val savedImages: ArrayList<Image>? = savedState.getParcelableArrayList("save_instance_certificate_images")
            if (savedImages != null) {
                images.clear()
                images.addAll(savedImages)
            }
            if (savedState.containsKey("save_instance_certificate_type")) {
                certificateType = CertificateType.getCertificateType(savedState.getInt("save_instance_certificate_type"))
            }
            if (savedState.containsKey("save_instance_scan_step")) {
                // The saved ordinal indexes ScanStep.values(), the same value that
                // onSaveInstanceState writes.
                scanStep = ScanStep.values()[savedState.getInt("save_instance_scan_step")]
            }
            fromCrop = savedState.getBoolean("save_instance_from_crop", false)
        }
        fromCrop = intent?.getBooleanExtra("extra_idscan_from_crop", false) ?: false

        val initialStep = intent?.getIntExtra("extra_idscan_step", 0) ?: 0
        startStepIndex = initialStep
        // The when has no else branch, so a step extra that matches no ordinal leaves scanStep at
        // its current value.
        if (savedInstanceState == null) when (initialStep) {
            ScanStep.FIRST.ordinal -> scanStep = ScanStep.FIRST
            ScanStep.SECOND.ordinal -> scanStep = ScanStep.SECOND
            ScanStep.THIRD.ordinal -> scanStep = ScanStep.THIRD
        }
    }

    /**
     * initData must run first, because updateStepUi needs certificateType and scanStep. The layout
     * listener added at the end measures the rects for addImageForIdScan.
     */
    private fun initView() {
        findViewById<ImageView>(R.id.scan_action_close)?.setOnClickListener(this@IdScanCameraActivity)
        findViewById<ImageView>(R.id.scan_action_album)?.setOnClickListener(this@IdScanCameraActivity)
        findViewById<ImageView>(R.id.scan_action_flash)?.setOnClickListener(this@IdScanCameraActivity)
        findViewById<ImageView>(R.id.scan_step_back)?.setOnClickListener(this@IdScanCameraActivity)
        findViewById<AppCompatImageView>(R.id.scan_take_photo)?.setOnClickListener(this@IdScanCameraActivity)

        updateStepUi()
        updateFlashIcon()

        findViewById<FrameLayout>(R.id.scan_preview_container)?.viewTreeObserver?.addOnGlobalLayoutListener(this@IdScanCameraActivity)
    }

    /**
     * Does nothing while finishing, and a new dialog replaces any reference held from an earlier
     * call.
     */
    private fun showProgressDialog() {
        if (isFinishing || isDestroyed) {
            return
        }
        progressDialog = OcrLoadingDialog(this).apply { show() }
    }

    private fun showUndoConfirmDialog() {
        // The dialog's confirm callback calls exit, which deletes all collected files and closes
        // the screen.
        BottomConfirmDialog(this@IdScanCameraActivity) { this@IdScanCameraActivity.exit() }.show()
    }

    private fun trackEvent(action: String) {
        TrackingHelper.trackEvent("certi_camera_shooting", action, "")
    }

    private fun trackShutter(action: String) {
        // Unlike trackEvent, this records the current scanStep along with the action.
        ScanTracker.trackScanStepAction("certi_camera_shooting", action, scanStep)
    }

    /**
     * A null saved Uri is dropped without calling back. Otherwise the capture is wrapped as a
     * single AlbumFile that carries both the file path and the Uri, and it is cropped against the
     * measured viewfinder and guideline rects before the success callback forwards the images.
     */
    private fun addImageFromUri(
        uri: Uri?,
        fileName: String
    ) {
        if (uri == null) {
            return
        }
        val tempImages = ArrayList<AlbumFile>()
        val albumFile = AlbumFile()
        albumFile.setPath(fileName)
        albumFile.setUri(uri.toString())
        tempImages.add(albumFile)
        MagicPresenter.getInstance(application).addImageForIdScan(tempImages, viewFinderRect, guidelineRect, object : AddImageCallback {
            override fun onSuccess(imageList: List<Image>) {
                trackShutter("capture_success")
                this@IdScanCameraActivity.onImagesReceived(imageList)
            }
        })
    }

    /**
     * Returns when UiUtil.checkTwice reports true or the camera is not bound. The shutter stays
     * disabled from the start of a capture until the save callback or error runs, and the
     * runCatching re-enables it when setup throws before takePicture is reached.
     */
    private fun takePhoto() {
        if (UiUtil.checkTwice()) {
            return
        }
        val capture = imageCapture ?: return
        animateShutterButton()
        runCatching {
            setShutterEnabled(false)
            val currentTimeMillis = System.currentTimeMillis()
            val imageFormat = ImageFormat2.JPEG
            // The preview file is named from the current time with the JPEG extension, and its
            // path is kept for addImageFromUri.
            val rawFile = MagicFileHelper.createPreviewFile(
                application,
                currentTimeMillis,
                imageFormat.extension
            )
            val savedFilePath = rawFile.path
            val outputOptions = ImageCapture.OutputFileOptions.Builder(rawFile).build()
            ShutterSoundPlayer.playAsync(application)
            // Callbacks run on the main executor, so they can touch views and call
            // onImagesReceived directly.
            capture.takePicture(
                outputOptions,
                mainThreadExecutor,
                object : ImageCapture.OnImageSavedCallback {
                    override fun onError(e: ImageCaptureException) {
                        if (LogForest.isLoggable(Log.INFO, null)) {
                            LogForest.forceLog(
                                Log.INFO,
                                null,
                                null,
                                "idScanCamera takePhoto onError: ${e.message}"
                            )
                        }
                        setShutterEnabled(true)
                    }

                    override fun onImageSaved(results: ImageCapture.OutputFileResults) {
                        if (LogForest.isLoggable(Log.INFO, null)) {
                            LogForest
                                .forceLog(
                                    Log.INFO,
                                    null,
                                    null,
                                    "idScanCamera takePhoto onImageSaved: " + results.savedUri
                                )
                        }
                        // The shutter is re-enabled right after the hand-off, while MagicPresenter
                        // may still be preparing the images.
                        addImageFromUri(results.savedUri, savedFilePath)
                        setShutterEnabled(true)
                    }
                }
            )
        }.exceptionOrNull()?.let { throwable ->
            if (LogForest.isLoggable(Log.INFO, null)) {
                LogForest
                    .forceLog(Log.INFO, null, null, "idScanCamera takePhoto error $throwable")
            }
            setShutterEnabled(true)
        }
    }

    /**
     * Merges new images into the step flow. In crop mode the batch is processed on its own.
     * Otherwise FIRST replaces the list, while SECOND and THIRD append to it. Multi-side types
     * move on until images.size reaches imageCount, and the other types process on their first
     * batch. Any exception in the non-crop branch is discarded by the runCatching.
     */
    fun onImagesReceived(receivedImages: List<Image>?) {
        val currentCertificateType = certificateType ?: return
        if (receivedImages == null) {
            return
        }

        if (fromCrop) {
            val cropImages = ArrayList<Image>()
            cropImages.addAll(receivedImages)
            processImages(currentCertificateType, cropImages)
        } else {
            runCatching {
                // Used on SECOND for every type except VEHICLE, and on THIRD for all types: it
                // appends and processes at once without checking imageCount, so ID or DRIVERS
                // finish after their second shot. It shows a toast only when the list is still
                // empty.
                fun addImagesAndGoNextStep() {
                    images.addAll(receivedImages)
                    if (images.isEmpty()) {
                        scanStep = ScanStep.FIRST
                        ToastUtils.makeToast(
                            getString(com.evernote.android.multishotcamera.R.string.amsc_certificate_image_list_empty),
                            Toast.LENGTH_LONG
                        ).show()
                    } else {
                        val imagesToProcess: ArrayList<Image> = ArrayList(images)
                        scanStep = ScanStep.FIRST
                        processImages(currentCertificateType, imagesToProcess)
                    }
                }

                when (scanStep) {
                    ScanStep.FIRST -> {
                        images.clear()
                        images.addAll(receivedImages)
                        when (currentCertificateType) {
                            // These five types can need several sides. For example, with an
                            // imageCount of 2, one image gives size 1 and moves to SECOND, and the
                            // next shot goes through addImagesAndGoNextStep.
                            CertificateType.ID, CertificateType.HOUSEHOLD, CertificateType.BANKCARD, CertificateType.DRIVERS, CertificateType.VEHICLE -> {
                                if (images.size >= currentCertificateType.imageCount) {
                                    val imagesToProcess: ArrayList<Image> = ArrayList(images)
                                    scanStep = ScanStep.FIRST
                                    processImages(currentCertificateType, imagesToProcess)
                                    return
                                }
                                // The next step follows the list size: size 1 moves to SECOND and
                                // size 2 or more to THIRD, and an empty list stays on FIRST.
                                scanStep = if (images.size >= 2) {
                                    ScanStep.THIRD
                                } else if (images.size >= 1) {
                                    ScanStep.SECOND
                                } else {
                                    ScanStep.FIRST
                                }
                                updateStepUi()
                                return
                            }
                            else -> {
                                // Single-page types are processed straight away; an empty batch
                                // shows a toast and stays on FIRST.
                                if (receivedImages.isEmpty()) {
                                    scanStep = ScanStep.FIRST
                                    ToastUtils.makeToast(
                                        getString(com.evernote.android.multishotcamera.R.string.amsc_certificate_image_list_empty),
                                        Toast.LENGTH_LONG
                                    ).show()
                                } else {
                                    val imagesToProcess: ArrayList<Image> = ArrayList(images)
                                    scanStep = ScanStep.FIRST
                                    processImages(currentCertificateType, imagesToProcess)
                                }
                                return
                            }
                        }
                    }
                    ScanStep.SECOND -> {
                        when (currentCertificateType) {
                            // VEHICLE is the one type that can reach THIRD. For example, with an
                            // imageCount of 3 the sizes go 1, 2, 3, moving FIRST to SECOND to
                            // THIRD and then processing.
                            CertificateType.VEHICLE -> {
                                images.addAll(receivedImages)
                                if (images.size >= currentCertificateType.imageCount) {
                                    val imagesToProcess: ArrayList<Image> = ArrayList(images)
                                    scanStep = ScanStep.FIRST
                                    processImages(currentCertificateType, imagesToProcess)
                                    return
                                }
                                scanStep = if (images.size >= 2) {
                                    ScanStep.THIRD
                                } else if (images.size >= 1) {
                                    ScanStep.SECOND
                                } else {
                                    ScanStep.FIRST
                                }
                                updateStepUi()
                            }
                            else -> addImagesAndGoNextStep()
                        }
                    }
                    ScanStep.THIRD -> addImagesAndGoNextStep()
                }
            }
        }
    }

    @RxBusSubscribe(sticky = true)
    @Keep
    fun addImagesFromAlbum(albumFiles: ArrayList<AlbumFile>?) {
        val TAG = "IdScanCameraActivity"
        Log.i(TAG, "receiveImagesFromAlbum albumFiles = $albumFiles")
        // start and createIntent set CERTIFICATING and finish resets it, so events that arrive
        // outside this screen's lifetime are ignored.
        if (albumFiles == null || PreviewInfo.scanFileType != ScanFileType.CERTIFICATING) {
            return
        }
        val throwable = runCatching {
            val shouldHandle = awaitingAlbumResult
            awaitingAlbumResult = false

            if (!shouldHandle) {
                return@runCatching
            }
            // The sticky event is removed before an empty AlbumFile is posted on the bus.
            RxBus.getDefault().removeStickyEvent(albumFiles::class.java)
            RxBus.getDefault().post(AlbumFile())

            val idScanCameraActivity = this
            // When this check passes, the import stops after the storage permission request, and
            // the picked files are not processed on this call.
            if (ViewStyleUtils.canOpenWithStoragePermission(
                    idScanCameraActivity.application,
                    intent
                )
            ) {
                PermissionManager.get().requestPermissionAsyncInActivity(
                    Permission.STORAGE,
                    this
                )
                return@runCatching
            }
            // The two Boolean arguments are passed as true and false; the success callback sends
            // the resulting images through the same onImagesReceived path as a camera shot.
            MagicPresenter.getInstance(idScanCameraActivity.application)
                .addImageFromAlbumForIdScan(
                    albumFiles,
                    true,
                    false,
                    object : AddImageCallback {
                        override fun onSuccess(imageList: List<Image>) {
                            trackEvent("import_from_album_success")
                            this@IdScanCameraActivity.onImagesReceived(imageList)
                        }
                    }
                )
        }.exceptionOrNull()
        if (throwable != null) {
            if (LogForest.isLoggable(Log.INFO, null)) {
                LogForest.forceLog(Log.INFO, null, null, "idScanCamera receiveImagesFromAlbum error: $throwable")
            }
        }
    }

    /**
     * Every path that closes the screen goes through here, resetting the shared scanFileType and
     * scanStep before the activity ends.
     */
    override fun finish() {
        PreviewInfo.scanFileType = ScanFileType.CERTIFICATE
        scanStep = ScanStep.FIRST
        super.finish()
    }

    /**
     * System back always cancels and closes, skipping the step confirmation that the close button
     * shows.
     */
    override fun onBackPressed() {
        setResult(Activity.RESULT_CANCELED)
        super.onBackPressed()
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.scan_action_album -> {
                trackEvent("click_album")
                openGallery()
            }
            R.id.scan_action_close -> {
                trackEvent("click_close")
                // In crop mode the close button finishes at once; otherwise on later steps it asks
                // to discard the collected images.
                if (fromCrop) {
                    finish()
                } else {
                    handleBackPressed()
                }
            }
            R.id.scan_action_flash -> showFlashPopup()
            R.id.scan_step_back -> {
                trackEvent("click_reshooting")
                backPreviousStep()
            }
            R.id.scan_take_photo -> {
                trackShutter("button_shutter")
                takePhoto()
            }
        }
    }

    /**
     * RxBus registration comes first, so sticky events can be delivered. Data is set up before the
     * views, and the camera permission check runs last, once the preview view exists.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        RxBus.getDefault().register(this)
        ActionBarUtils.setStatusBarColor(this, resources.getColor(R.color.identity_color_232324))
        setContentView(R.layout.activity_idscan_camera)
        initData(savedInstanceState)
        initView()
        requestCameraPermission()
        MagicPref.setString(application, "WATER_MARK_CONTENT", "")
    }

    /**
     * Unregisters from the bus so no later album events arrive, and disposes any processing run
     * still in progress.
     */
    override fun onDestroy() {
        super.onDestroy()
        RxBus.getDefault().unregister(this)
        disposables.dispose()
        executorService.shutdown()
    }

    /**
     * Removes itself on the first call, so the rects are measured once, after the first layout.
     * The runCatching keeps a missing view from crashing the layout pass.
     */
    override fun onGlobalLayout() {
        runCatching {
            findViewById<FrameLayout>(R.id.scan_preview_container)?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
            findViewById<PreviewView>(R.id.scan_viewFinder).getGlobalVisibleRect(viewFinderRect)
            findViewById<ImageView>(R.id.iv_scan_guideline).getGlobalVisibleRect(guidelineRect)

            if (LogForest.isLoggable(Log.INFO, null)) {
                LogForest.forceLog(Log.INFO, null, null, "idScanCamera: viewFinderVisibleRect = $viewFinderRect, guidelineRect = $guidelineRect")
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        if (requestCode != 1001) return
        // Ignores grantResults and checks the permissions again; if any is still missing, the
        // screen closes with RESULT_CANCELED.
        if (hasAllPermissions()) startCameraWhenLaidOut() else cancelAndFinish()
    }

    /**
     * The list is copied into an ArrayList for putParcelableArrayList. The type is saved as its
     * ordinal and the step as its ordinal, and initData reads both back under the same keys.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        val imagesToSave = ArrayList<Image>()
        imagesToSave.addAll(images)
        outState.putParcelableArrayList("save_instance_certificate_images", imagesToSave)
        certificateType?.let {
            outState.putInt("save_instance_certificate_type", it.ordinal)
        }
        outState.putInt("save_instance_scan_step", scanStep.ordinal)
        outState.putBoolean("save_instance_from_crop", fromCrop)
    }

    /**
     * Builds the intents that open this screen, and each one first sets the shared scan file type
     * that addImagesFromAlbum checks.
     */
    companion object Launcher {

        // Storage permission is only needed up to Android 9
        private val REQUIRED_PERMISSIONS: Array<String> = arrayListOf("android.permission.CAMERA").apply {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                add("android.permission.WRITE_EXTERNAL_STORAGE")
            }
        }.toTypedArray()

        /**
         * Starts with no extras, so initData sees the default step 0 and crop mode off.
         */
        fun start(context: Context) {
            PreviewInfo.scanFileType = ScanFileType.CERTIFICATING
            context.startActivity(Intent(context, IdScanCameraActivity::class.java))
        }

        /**
         * currentItem becomes the step extra, which initData matches against the step ordinals on
         * a fresh start; isFromCrop selects the single-image return path.
         */
        fun createIntent(context: Context, currentItem: Int, isFromCrop: Boolean): Intent {
            PreviewInfo.scanFileType = ScanFileType.CERTIFICATING
            return Intent(context, IdScanCameraActivity::class.java).apply {
                putExtra("extra_idscan_from_crop", isFromCrop)
                putExtra("extra_idscan_step", currentItem)
            }
        }
    }
}
