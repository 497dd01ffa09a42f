/*
 * Runs a back-camera capture screen built on CameraX that collects page images for the tool flow
 * chosen by the launch extras, then passes them on. Images arrive by two paths: a shutter press
 * (takePhoto saves a JPEG, then addImageFromUri imports it) or the gallery picker
 * (openGalleryPicker, then onActivityResult, then receiveImagesFromAlbum). Both paths end in
 * addResultImages or returnFirstImage. resultImages is the shared state behind the thumbnail, the
 * count limits and what dispatchResultImages forwards: to the crop screen, to the PDF screen, or
 * back to the caller. onSaveInstanceState saves the list and the launch settings, and initData
 * restores them; onCreate must run initData before initView and the camera start, because both
 * read those fields.
 */
package com.obnevio.scannable.toolpage

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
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
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.camera.core.AspectRatio
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.evernote.android.multishotcamera.MagicPresenter
import com.evernote.android.multishotcamera.PreviewInfo
import com.evernote.android.multishotcamera.R
import com.evernote.android.multishotcamera.database.Image
import com.evernote.android.multishotcamera.http.MagicDatabase
import com.evernote.android.multishotcamera.magic.MagicPicToPdfActivity
import com.evernote.android.multishotcamera.magic.crop.ToolPageCropActivity
import com.evernote.android.multishotcamera.magic.data.MagicPref
import com.evernote.android.multishotcamera.util.GlideUtil
import com.evernote.android.multishotcamera.util.MagicFileHelper
import com.evernote.android.multishotcamera.util.UiUtil
import com.evernote.android.permission.Permission
import com.evernote.android.permission.PermissionManager
import com.evernote.android.permissions.PermissionExplainLayer
import com.evernote.ui.rounded.RoundedImageView
import com.evernote.util.ActionBarUtils
import com.evernote.util.ToastUtils
import com.google.common.util.concurrent.ListenableFuture
import com.scanlibrary.ScanResultReader
import com.obnevio.gallery.ui.GalleryMainActivity
import com.obnevio.gallery.bean.AlbumFile
import com.obnevio.scannable.R as ScannableR
import com.obnevio.scannable.TrackingHelper
import com.obnevio.scannable.idscan.FlashModePopup
import com.obnevio.rxbus.RxBus
import app.selroria.ShutterSoundPlayer
import app.selroria.ViewStyleUtils
import com.evernote.android.bitmap.ImageFormat2
import app.logging.LogForest
import intents.extras.IntentExtrasCopier
import java.io.File
import java.util.concurrent.Executors
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executor
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Serves as the click listener for every toolbar button. It is also a one-shot global layout
 * listener that records the on-screen rectangles of the viewfinder and the guideline frame, which
 * each signature capture passes to the importer.
 */
class ToolPageCameraActivity : AppCompatActivity(), View.OnClickListener,
    ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Each launcher starts this screen for a result under REQUEST_CODE_ALBUM. Both return without
     * doing anything when the caller is null, finishing or destroyed.
     */
    companion object Launcher {
        /**
         * onActivityResult acts only on REQUEST_CODE_GALLERY with RESULT_OK. REQUEST_CODE_CAMERA
         * tags only the runtime permission request.
         */
        private const val REQUEST_CODE_CAMERA = 1001
        private const val REQUEST_CODE_ALBUM = 2
        private const val REQUEST_CODE_GALLERY = 101
        private const val EXTRA_TOOL_FEATURE_TYPE = "extra_tool_feature_type"
        private const val EXTRA_MAX_IMG_COUNT = "extra_max_img_count"
        private const val EXTRA_CAMERA_ADD_ESIGNATURE = "extra_camera_add_esignature"
        /**
         * These keys are written by onSaveInstanceState and read back by initData. Renaming a key
         * on one side only would silently reset that field after recreation.
         */
        private const val SAVE_INSTANCE_IMAGE_LIST = "save_instance_image_list"
        private const val SAVE_INSTANCE_TOOL_FEATURE_TYPE = "save_instance_tool_feature_type"
        private const val SAVE_INSTANCE_MAX_COUNT = "save_instance_max_count"
        private const val SAVE_INSTANCE_ADD_E_SIGNATURE_FLAG = "save_instance_camera_add_esignature"
        private const val SAVE_INSTANCE_PICKING_FROM_ALBUM = "save_instance_picking_from_album"
        /**
         * On API 28 and below, the list also asks for write-storage permission. On newer versions
         * the spread adds an empty array, so only CAMERA is requested. hasCameraPermissions
         * requires every entry to be granted.
         */
        private val CAMERA_PERMISSIONS = arrayOf(
            Manifest.permission.CAMERA,
            *if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P)
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE) else emptyArray()
        )

        /**
         * maxCount becomes maxImageCount. Only the erase feature reads that value, as its limit
         * for both captures and imports.
         */
        fun startWithMaxCount(
            activity: Activity?,
            featureType: ToolFeature?,
            maxCount: Int,
            isAddESignature: Boolean
        ) {
            activity?.takeIf {
                !it.isDestroyed && !it.isFinishing
            }?.run {
                val intent = Intent(this, ToolPageCameraActivity::class.java)
                intent.putExtra(EXTRA_TOOL_FEATURE_TYPE, featureType)
                intent.putExtra(EXTRA_MAX_IMG_COUNT, maxCount)
                intent.putExtra(EXTRA_CAMERA_ADD_ESIGNATURE, isAddESignature)
                startActivityForResult(intent, REQUEST_CODE_ALBUM)
            }
        }

        /**
         * EXTRA_MAX_IMG_COUNT is left unset here, so initData reads -1 for it. That limit is
         * consulted only when the feature is erase.
         */
        fun startWithoutMaxCount(
            activity: Activity?,
            featureType: ToolFeature?,
            isAddWithESignature: Boolean
        ) {
            activity?.takeIf {
                !it.isDestroyed && !it.isFinishing
            }?.run {
                val intent = Intent(this, ToolPageCameraActivity::class.java)
                intent.putExtra(EXTRA_TOOL_FEATURE_TYPE, featureType)
                intent.putExtra(EXTRA_CAMERA_ADD_ESIGNATURE, isAddWithESignature)
                startActivityForResult(intent, REQUEST_CODE_ALBUM)
            }
        }
    }

    /**
     * Created lazily on the first startCamera call. startCamera runs again after every flash
     * change and reuses this same future, whose result is already complete by then.
     */
    private val cameraProviderFuture: ListenableFuture<ProcessCameraProvider> by lazy {
        ProcessCameraProvider.getInstance(this)
    }
    /**
     * Stays null until the first provider callback in startCamera builds it. takePhoto and
     * setFlashMode3 return early while it is null, so neither shooting nor a flash change works
     * before the camera has started.
     */
    private var imageCapture: ImageCapture? = null
    private val mainThreadExecutor: Executor by lazy {
        ContextCompat.getMainExecutor(this)
    }
    private val ioExecutor: ExecutorService by lazy {
        Executors.newSingleThreadExecutor()
    }
    /**
     * Kept here rather than read back from ImageCapture because startCamera rebuilds the capture
     * use case from this value each time. updateFlashIcon also reads it to pick the icon.
     */
    private var flashMode: Int = ImageCapture.FLASH_MODE_OFF
    /**
     * Ordered oldest to newest. The last element is the one shown in the thumbnail and the one
     * backPreviousStep removes. Its size is checked against the limits in canAddMoreImages and
     * getMaxAddCount.
     */
    private val resultImages: MutableList<Image> = mutableListOf()
    /**
     * Filled once, in window coordinates, by onGlobalLayout. A signature capture taken before the
     * first layout pass passes these rectangles while they are still empty.
     */
    private val viewFinderRect: Rect = Rect()
    private val guidelineRect: Rect = Rect()
    /**
     * Set only after the picker is launched from here, and cleared on the first OK result, so one
     * selection is imported once. It is saved with the instance state because the activity may be
     * recreated while the picker is open.
     */
    private var pickingFromAlbum = false
    private var featureType: ToolFeature? = null
    /**
     * -1 means the launch supplied no limit.
     */
    private var maxImageCount: Int = -1
    private var addESignature: Boolean = false

    /**
     * Order matters here. initData must fill featureType, addESignature and resultImages before
     * initView, because initView uses them to set the tips, guideline and thumbnail. The camera
     * starts only after permission is confirmed or granted.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        RxBus.getDefault().register(this)
        ActionBarUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.black))
        setContentView(ScannableR.layout.activity_tool_base_camera)
        initData(savedInstanceState)
        initView()
        // For PDF conversion, the shared PreviewInfo list replaces resultImages. When that shared
        // list is non-empty, this overrides any list restored from saved state.
        if (featureType == ToolFeature.FEATURE_CONVERT_TO_PDF) {
            loadDataFromDb()
        }
        requestCameraPermissionsOrStart()
        // Clears the stored watermark text under this key every time the screen is created.
        MagicPref.setString(application, "WATER_MARK_CONTENT", "")
        trackEvent("show_camera")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Balances the register call in onCreate.
        RxBus.getDefault().unregister(this)
        ioExecutor.shutdown()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // putParcelableArrayList requires an ArrayList, so the list is copied into one.
        ArrayList<Image>().also {
            it.addAll(resultImages)
            outState.putParcelableArrayList(SAVE_INSTANCE_IMAGE_LIST, it)
        }
        outState.putSerializable(SAVE_INSTANCE_TOOL_FEATURE_TYPE, featureType)
        outState.putInt(SAVE_INSTANCE_MAX_COUNT, maxImageCount)
        outState.putBoolean(SAVE_INSTANCE_ADD_E_SIGNATURE_FLAG, addESignature)
        outState.putBoolean(SAVE_INSTANCE_PICKING_FROM_ALBUM, pickingFromAlbum)
    }

    /**
     * Removes itself on the first call, so both rectangles are captured from the first complete
     * layout only. getGlobalVisibleRect stores the visible part of each view. Any failure is
     * swallowed by runCatching and leaves the rectangles as they were.
     */
    override fun onGlobalLayout() {
        runCatching {
            findViewById<FrameLayout>(ScannableR.id.scan_preview_container)
                ?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
            findViewById<PreviewView>(ScannableR.id.scan_viewFinder).getGlobalVisibleRect(viewFinderRect)
            findViewById<View>(ScannableR.id.guideline_container).getGlobalVisibleRect(guidelineRect)
            if (LogForest.isLoggable(Log.INFO, null)) {
                LogForest.log(
                    Log.INFO, null, null,
                    """toolPageScanCamera: viewFinderVisibleRect = $viewFinderRect, guidelineRect = $guidelineRect""")
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Re-checks every permission instead of reading grantResults. On API 28 and below,
        // granting the camera but denying storage therefore still cancels the screen.
        if (requestCode == REQUEST_CODE_CAMERA) {
            if (hasCameraPermissions()) {
                startCamera()
            } else {
                finishWithCancel()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Canceled picks are ignored, and OK results under any other request code are ignored too.
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            REQUEST_CODE_GALLERY -> {
                receiveImagesFromAlbum(data)
            }
        }
    }

    /**
     * The return statements inside the inline runCatching leave the whole method. Three branches
     * follow. Signature mode hands back the imported image as a bitmap result. The erase feature
     * uses the erase importer. Every other feature uses the id-scan importer, and addResultImages
     * then decides whether to append or dispatch.
     */
    private fun receiveImagesFromAlbum(data: Intent?) {
        runCatching {
            if (data == null) return
            // A result that arrives while no picker was opened from here is dropped.
            if (pickingFromAlbum) {
                pickingFromAlbum = false
                // When ViewStyleUtils reports that this selection needs storage permission, the
                // permission is requested and the selection is discarded. The user must pick again
                // after granting it.
                if (ViewStyleUtils.canOpenWithStoragePermission(application, data)) {
                    PermissionManager.get().requestPermissionAsyncInActivity(Permission.STORAGE, this)
                    return
                }
                // A missing or empty selection list ends the import quietly, with no toast.
                val extraImages = data.getParcelableArrayListExtra<AlbumFile>("EXTRA_CHECKED_IMAGES")
                if (extraImages.isNullOrEmpty()) {
                    return
                }
                if (addESignature) {
                    MagicPresenter.getInstance(application)
                        .addImageFromAlbumForIdScan(extraImages, true, true) {
                            trackEvent("import_from_album_success")
                            // The whole list goes to returnFirstImage. firstOrNull only guards
                            // against a null or empty callback result.
                            it?.firstOrNull()?.run {
                                returnFirstImage(it)
                            }
                        }
                } else {
                    if (featureType == ToolFeature.FEATURE_ERASE_FILE) {
                        MagicPresenter.getInstance(application)
                            .addImageFromAlbumEraseWrite(true, extraImages) {
                                // The erase import's callback comes on a worker thread.
                                runOnUiThread {
                                    trackEvent("import_from_album_success")
                                    addResultImages(it)
                                }
                            }
                    } else {
                        MagicPresenter.getInstance(application)
                            .addImageFromAlbumForIdScan(extraImages, true, true) {
                                trackEvent("import_from_album_success")
                                addResultImages(it)
                            }
                    }
                }
            }
        }.exceptionOrNull()?.run {
            // Failures are only logged at INFO. If the flag check had already been passed,
            // pickingFromAlbum stays cleared.
            if (LogForest.isLoggable(Log.INFO, null)) {
                LogForest.log(Log.INFO, null, null, """toolPageCamera receiveImagesFromAlbum error: $this""")
            }
        }

    }

    /**
     * System back always returns RESULT_CANCELED with no confirmation dialog and, unlike the close
     * button, deletes nothing.
     */
    override fun onBackPressed() {
        setResult(Activity.RESULT_CANCELED)
        super.onBackPressed()
    }

    /**
     * Close and step-back share handleBackOrExit. Next and a tap on the thumbnail both dispatch
     * the whole current list. The delete button on the thumbnail removes only the newest image.
     */
    @Suppress("NestedBlockDepth")
    override fun onClick(v: View?) {
        when (v?.id) {
            ScannableR.id.scan_action_close -> handleBackOrExit()
            ScannableR.id.scan_action_flash -> {
                trackEvent("click_flashlight")
                showFlashPopup()
            }
            ScannableR.id.scan_action_album -> {
                trackEvent("click_camera_photo")
                openGalleryPicker()
            }
            ScannableR.id.scan_step_back -> {
                trackEvent("click_reshooting")
                handleBackOrExit()
            }
            ScannableR.id.scan_take_photo -> {
                trackEvent("click_camera_shoot")
                takePhoto()
            }
            ScannableR.id.scan_step_next,
            ScannableR.id.amsc_preview_img -> {
                trackEvent("click_next")
                dispatchResultImages(resultImages)
            }
            ScannableR.id.amsc_preview_delete_img -> backPreviousStep()
        }
    }

    /**
     * The layout listener is attached last, so onGlobalLayout measures views whose visibility
     * updateTipsAndGuideline has already set.
     */
    private fun initView() {
        findViewById<ImageView>(ScannableR.id.scan_action_close)?.setOnClickListener(this)
        findViewById<ImageView>(ScannableR.id.scan_action_album)?.setOnClickListener(this)
        findViewById<ImageView>(ScannableR.id.scan_action_flash)?.setOnClickListener(this)
        findViewById<ImageView>(ScannableR.id.scan_step_back)?.setOnClickListener(this)
        findViewById<AppCompatImageView>(ScannableR.id.scan_take_photo)?.setOnClickListener(this)
        findViewById<ImageView>(ScannableR.id.scan_step_next)?.setOnClickListener(this)
        findViewById<RoundedImageView>(ScannableR.id.amsc_preview_img)?.setOnClickListener(this)
        findViewById<ImageView>(ScannableR.id.amsc_preview_delete_img)?.setOnClickListener(this)
        updateTipsAndGuideline()
        updateFlashIcon()
        findViewById<FrameLayout>(ScannableR.id.scan_preview_container)
            ?.viewTreeObserver?.addOnGlobalLayoutListener(this)
    }

    /**
     * The explanation layer is shown alongside the system permission dialog. The outcome arrives
     * in onRequestPermissionsResult under REQUEST_CODE_CAMERA.
     */
    private fun requestCameraPermissionsOrStart() {
        if (hasCameraPermissions()) {
            startCamera()
        } else {
            PermissionExplainLayer.showExplainLayer(this, Permission.CAMERA)
            ActivityCompat.requestPermissions(this, CAMERA_PERMISSIONS, REQUEST_CODE_CAMERA)
        }
    }

    /**
     * This is the erase flow's exit. The images travel back under EXTRA_IMAGE_LIST as an ArrayList
     * copy, with RESULT_OK, and the screen finishes.
     */
    private fun returnImageList(list: List<Image>) {
        val intent = Intent()
        val result = ArrayList<Image>()
        result.addAll(list)
        intent.putParcelableArrayListExtra(
            "EXTRA_IMAGE_LIST", result
        )
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * Maps the feature to its analytics category. For the erase feature or a null feature, nothing
     * is sent, so every trackEvent call in those flows is a no-op.
     */
    private fun trackEvent(action: String) {
        when (featureType) {
            ToolFeature.FEATURE_CONVERT_TO_PDF -> {
                TrackingHelper.trackEvent(
                    "scan_to_pdf",
                    action,
                    ""
                )
            }
            ToolFeature.FEATURE_ANNOTATION -> {
                TrackingHelper.trackEvent(
                    "annotate",
                    action,
                    ""
                )
            }
            ToolFeature.FEATURE_SIGNATURE -> {
                TrackingHelper.trackEvent(
                    "signature",
                    action,
                    ""
                )
            }
            else -> {
                //no-op
            }
        }
    }

    /**
     * With nothing captured, the screen closes at once without setting a result, so the caller
     * sees RESULT_CANCELED. Otherwise discarding only happens through the dialog's confirm
     * callback.
     */
    private fun handleBackOrExit() {
        if (resultImages.isEmpty()) {
            finish()
            return
        }
        // 弹窗告知用户是否撤销
        showUndoConfirmDialog()
    }

    /**
     * Removes the newest image on the main thread first, so the list and thumbnail never show an
     * image that is being deleted. The remaining positions are then renumbered from zero; for
     * example, positions 0, 1, 2 become 0, 1 after removing the last. File deletion runs on the IO
     * dispatcher, and the UI refreshes afterwards. An empty list closes the screen instead.
     */
    private fun backPreviousStep() {
        if (resultImages.isEmpty()) {
            finish()
            return
        }
        // 删除文件放在子线程里
        runCatching {
            val image = resultImages.removeLast()
            PreviewInfo.delete(image)
            lifecycleScope.launch {
                resultImages.run {
                    if (size > 0) {
                        forEachIndexed { index, image -> image.position = index }
                    }
                }
                // The removed image is already out of resultImages, so the refresh that follows
                // cannot reference its deleted files.
                withContext(Dispatchers.IO) {
                    MagicFileHelper.deleteFilesForImage(image)
                }

                updateTipsAndGuideline()
            }
        }
    }

    private fun finishWithCancel() {
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    /**
     * Returns early once the screen is finishing, so a second tap or a late import callback cannot
     * launch the next screen twice. An empty list is also ignored.
     */
    private fun dispatchResultImages(images: List<Image>) {
        if (isFinishing || isDestroyed) return
        if (images.isEmpty()) return
        when (featureType) {
            ToolFeature.FEATURE_SIGNATURE -> {
                // Signature and annotation hand only the first image to the crop screen, along
                // with the feature type and this screen's launch extras. The screen is then
                // replaced without a transition animation.
                val intent = ToolPageCropActivity.createIntent(this, images[0])
                intent.putExtra(EXTRA_TOOL_FEATURE_TYPE, featureType)
                IntentExtrasCopier.from(this).copyExtras(getIntent(), intent)
                startActivity(intent)
                overridePendingTransition(0, 0)
                finish()
            }
            ToolFeature.FEATURE_ANNOTATION -> {
                val intent = ToolPageCropActivity.createIntent(this, images[0])
                intent.putExtra(EXTRA_TOOL_FEATURE_TYPE, featureType)
                IntentExtrasCopier.from(this).copyExtras(getIntent(), intent)
                startActivity(intent)
                overridePendingTransition(0, 0)
                finish()
            }
            ToolFeature.FEATURE_CONVERT_TO_PDF -> {
                // No images are placed in this intent. For PDF conversion, addResultImages has
                // already added them to PreviewInfo.
                val intent: Intent = MagicPicToPdfActivity.create(this)
                intent.putExtra(EXTRA_TOOL_FEATURE_TYPE, featureType)
                startActivity(intent)
                overridePendingTransition(0, 0)
                finish()
            }
            ToolFeature.FEATURE_ERASE_FILE -> {
                returnImageList(images)
            }
            else -> {
                //no-op
            }
        }
    }

    /**
     * A grant is required for every entry of CAMERA_PERMISSIONS, checked against baseContext.
     */
    private fun hasCameraPermissions(): Boolean = CAMERA_PERMISSIONS.all {
        ContextCompat.checkSelfPermission(
            baseContext,
            it
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Refuses (with a toast) when the limit is reached. Otherwise the picker receives the
     * remaining capacity, and the flag is set so that its result will be accepted.
     */
    private fun openGalleryPicker() {
        if (!canAddMoreImages()) return
        val maxCount = getMaxAddCount()
        GalleryMainActivity.start(this, maxCount)
        pickingFromAlbum = true
    }

    /**
     * Null or empty batches are ignored. PDF conversion appends the batch and mirrors it into
     * PreviewInfo. Erase appends and flags PreviewInfo for a refresh. Every other feature replaces
     * the list with the new batch, resets PreviewInfo and dispatches at once, so a single shot
     * moves straight on to cropping. This method touches views, so callers on other threads must
     * post to the main thread first, as the erase branches do.
     */
    fun addResultImages(images: List<Image>?) {
        images?.takeIf {
            it.isNotEmpty()
        }?.run {
            if (featureType == ToolFeature.FEATURE_CONVERT_TO_PDF) {
                resultImages.addAll(this)
                PreviewInfo.addAll(this)
                updatePreviewThumbnail()
            } else if (featureType == ToolFeature.FEATURE_ERASE_FILE) {
                resultImages.addAll(this)
                PreviewInfo.refreshPreviewImages.set(true)
                updatePreviewThumbnail()
            } else {
                resultImages.clear()
                resultImages.addAll(this)
                PreviewInfo.resetAll(this)
                dispatchResultImages(this)
            }
        }
    }

    /**
     * Remaining capacity for one picker session. PDF with 45 images gives min(9, 50-45) = 5, and
     * with 10 images it gives 9. Erase with a limit of 20 and 3 images gives 17. Every other
     * feature gives 1.
     */
    private fun getMaxAddCount() = when (featureType) {
        ToolFeature.FEATURE_CONVERT_TO_PDF -> {
            min(
                9,
                50 - resultImages.size
            )
        }
        ToolFeature.FEATURE_ERASE_FILE -> {
            maxImageCount - resultImages.size
        }
        else -> 1
    }

    /**
     * The PDF cap is 50 images, and the erase cap is maxImageCount; each refusal shows a toast.
     * Other features are never refused, because addResultImages replaces their list instead of
     * growing it.
     */
    private fun canAddMoreImages(): Boolean {
        if (featureType == ToolFeature.FEATURE_CONVERT_TO_PDF
            && resultImages.size >= 50
        ) {
            ToastUtils.showLongText(resources.getString(R.string.album_toast_ocr_limit, "50"))
            return false
        } else if (featureType == ToolFeature.FEATURE_ERASE_FILE
            && resultImages.size >= maxImageCount
        ) {
            ToastUtils.showLongText(resources.getString(R.string.album_toast_ocr_limit, "20"))
            return false
        }
        return true
    }

    /**
     * Picks the toolbar icon for the current mode. A mode outside these three leaves the icon
     * unchanged.
     */
    private fun updateFlashIcon() {
        val flashIcon = findViewById<ImageView>(ScannableR.id.scan_action_flash)
        when (flashMode) {
            ImageCapture.FLASH_MODE_ON -> {
                flashIcon?.setImageResource(R.drawable.ic_flash_no_shoot)
            }
            ImageCapture.FLASH_MODE_AUTO -> {
                flashIcon?.setImageResource(R.drawable.ic_flash_auto_shoot)
            }
            ImageCapture.FLASH_MODE_OFF -> {
                flashIcon?.setImageResource(R.drawable.ic_flash_do_shoot)
            }
        }
    }

    /**
     * The tip text and guideline frame are visible only in signature mode. The method ends with a
     * thumbnail refresh, so it also serves as the general refresh after the list changes.
     */
    private fun updateTipsAndGuideline() {
        findViewById<TextView>(ScannableR.id.tv_scan_tips)?.visibility = if (addESignature) {
            View.VISIBLE
        } else {
            View.GONE
        }
        findViewById<View>(ScannableR.id.guideline_container)?.visibility = if (addESignature) {
            View.VISIBLE
        } else {
            View.GONE
        }
        updatePreviewThumbnail()
    }

    /**
     * A selection made before the camera is bound is ignored. The camera is restarted because the
     * flash mode is fixed into the ImageCapture built inside startCamera, and the torch state is
     * set there too.
     */
    private fun setFlashMode3(selectedFlashMode: Int) {
        imageCapture ?: return
        flashMode = selectedFlashMode
        when (flashMode) {
            ImageCapture.FLASH_MODE_ON -> trackEvent("flashlight_on")
            ImageCapture.FLASH_MODE_OFF -> trackEvent("flashlight_off")
            ImageCapture.FLASH_MODE_AUTO -> trackEvent("flashlight_auto")
        }
        updateFlashIcon()
        startCamera()
    }

    /**
     * The icon gets a highlight background while the popup is open, and the dismiss callback
     * clears it. The popup drops 8dp below the icon.
     */
    private fun showFlashPopup() {
        findViewById<ImageView>(ScannableR.id.scan_action_flash)
            ?.setBackgroundResource(R.drawable.amsc_shape_bg_10)
        FlashModePopup(this, flashMode).apply {
            setDismissCallback {
                findViewById<ImageView>(ScannableR.id.scan_action_flash)
                    ?.setBackgroundResource(0)
            }
            setSelectCallback {
                setFlashMode3(it)
            }
        }.showAsDropDown(
            findViewById<ImageView>(ScannableR.id.scan_action_flash),
            0,
            UiUtil.dip2px(this, 8f),
            Gravity.BOTTOM
        )
    }

    /**
     * Posting to the viewfinder defers the work until the view is attached, so its display
     * rotation can be read. The provider listener then runs on the main executor. Each call
     * unbinds every use case and rebinds a fresh 4:3 preview and capture, which is why repeated
     * calls from flash changes are allowed. Binding failures are only logged.
     */
    private fun startCamera() {
        findViewById<PreviewView>(ScannableR.id.scan_viewFinder)?.post {
            cameraProviderFuture.addListener(
                {
                    // The listener fires only after the future completes, so get() returns without
                    // blocking.
                    val provider: ProcessCameraProvider = cameraProviderFuture.get()
                    val previewBuilder = Preview.Builder()
                        .setTargetAspectRatio(AspectRatio.RATIO_4_3)
                    // While the view has no display, the preview keeps the builder's default
                    // rotation.
                    findViewById<PreviewView>(ScannableR.id.scan_viewFinder)?.display?.let {
                        previewBuilder.setTargetRotation(it.rotation)
                    }
                    val preview: Preview = previewBuilder
                        .build()
                        .apply {
                            setSurfaceProvider(findViewById<PreviewView>(ScannableR.id.scan_viewFinder).surfaceProvider)
                        }

                    imageCapture = ImageCapture.Builder()
                        .setFlashMode(flashMode)
                        .setTargetAspectRatio(AspectRatio.RATIO_4_3)
                        .setTargetRotation(findViewById<PreviewView>(ScannableR.id.scan_viewFinder).display.rotation)
                        .build()
                    val cameraSelector: CameraSelector = CameraSelector.Builder()
                        .requireLensFacing(CameraSelector.LENS_FACING_BACK)
                        .build()

                    // unbindAll must come first, because binding new use cases while the previous
                    // ones are still bound would conflict on a rebind.
                    @Suppress("TooGenericExceptionCaught")
                    try {
                        // 绑定camera控制对象到app内生命周期
                        provider.unbindAll()
                        val camera = provider.bindToLifecycle(
                            this,
                            cameraSelector,
                            preview,
                            imageCapture
                        )
                        // 缩放拉远
                        camera.cameraControl.setZoomRatio(0.5F)
                        // The torch follows FLASH_MODE_ON, so "on" keeps the light lit during
                        // preview, while auto and off turn it off. Cameras without a flash unit
                        // hide the flash button.
                        if (camera.cameraInfo.hasFlashUnit()) {
                            findViewById<ImageView>(ScannableR.id.scan_action_flash)?.visibility = View.VISIBLE
                            camera.cameraControl.enableTorch(
                                flashMode == ImageCapture.FLASH_MODE_ON
                            )
                        } else {
                            findViewById<ImageView>(ScannableR.id.scan_action_flash)?.visibility = View.GONE
                        }
                    } catch (e: Exception) {
                        if (LogForest.isLoggable(Log.INFO, null)) {
                            LogForest.log(
                                Log.INFO, null, null,
                                """toolPageCamera startCamera error: $e"""
                            )
                        }
                    }
                },
                mainThreadExecutor
            )
        }

    }

    /**
     * The shutter is disabled until CameraX reports back, which blocks overlapping captures. It is
     * re-enabled on every outcome: a save error, a successful save, or an exception thrown while
     * setting up.
     */
    private fun takePhoto() {
        // 判断图片数量是否已经超出限制
        if (!canAddMoreImages()) return
        // 获取imageCapture引用, 此处用非空类型做判断过滤
        val imageCapture: ImageCapture = imageCapture ?: return
        runCatching {
            findViewById<AppCompatImageView>(ScannableR.id.scan_take_photo)?.isEnabled = false
            findViewById<AppCompatImageView>(ScannableR.id.scan_take_photo)?.isClickable = false
            // The file name comes from the current time in milliseconds, so each press gets its
            // own JPEG file.
            val photoFile: File = MagicFileHelper.createPreviewFile(
                application,
                System.currentTimeMillis(),
                ImageFormat2.JPEG.extension
            )
            // The path is kept here because onImageSaved receives only a Uri. Both values go into
            // the AlbumFile that addImageFromUri builds.
            val imgFilePath = photoFile.path
            val outputFileOptions: ImageCapture.OutputFileOptions =
                ImageCapture.OutputFileOptions.Builder(photoFile).build()
            ShutterSoundPlayer.playAsync(application)
            // Callbacks are delivered on the main executor, so the view updates inside them run on
            // the UI thread.
            imageCapture.takePicture(
                outputFileOptions,
                mainThreadExecutor,
                object : ImageCapture.OnImageSavedCallback {
                    override fun onError(exception: ImageCaptureException) {
                        if (LogForest.isLoggable(Log.INFO, null)) {
                            LogForest.log(
                                Log.INFO, null, null,
                                """toolPageCamera takePhoto onError: ${exception.message}"""
                            )
                        }
                        findViewById<AppCompatImageView>(ScannableR.id.scan_take_photo)?.isEnabled = true
                        findViewById<AppCompatImageView>(ScannableR.id.scan_take_photo)?.isClickable = true
                    }

                    override fun onImageSaved(outFileResults: ImageCapture.OutputFileResults) {
                        if (LogForest.isLoggable(Log.INFO, null)) {
                            LogForest.log(
                                Log.INFO, null, null,
                                """toolPageCamera takePhoto onImageSaved: ${outFileResults.savedUri}"""
                            )
                        }
                        // addImageFromUri returns without importing when savedUri is null.
                        addImageFromUri(outFileResults.savedUri, imgFilePath)
                        findViewById<AppCompatImageView>(ScannableR.id.scan_take_photo)?.isEnabled = true
                        findViewById<AppCompatImageView>(ScannableR.id.scan_take_photo)?.isClickable = true
                    }
                })
        }.exceptionOrNull()?.run {
            if (LogForest.isLoggable(Log.INFO, null)) {
                LogForest.log(Log.INFO, null, null, """toolPageCamera takePhoto error $this""")
            }
            findViewById<AppCompatImageView>(ScannableR.id.scan_take_photo)?.isEnabled = true
            findViewById<AppCompatImageView>(ScannableR.id.scan_take_photo)?.isClickable = true
        }

    }

    /**
     * Wraps the single shot as a one-item AlbumFile list and routes it through the same importers
     * as the album path. The erase importer receives false as its first argument here, where the
     * album path passes true; the id-scan importer receives false as its second, where the album
     * path passes true. Only signature mode passes the recorded viewfinder and guideline
     * rectangles.
     */
    private fun addImageFromUri(uri: Uri?, path: String) {
        if (uri == null) return
        ArrayList<AlbumFile>().also {
            it.add(AlbumFile().apply {
                setPath(path)
                setUri(uri.toString())
            })
            if (addESignature) {
                MagicPresenter.getInstance(application)
                    .addImageForIdScan(
                        it,
                        viewFinderRect,
                        guidelineRect
                    ) { images ->
                        returnFirstImage(images)
                    }
            } else {
                if (featureType == ToolFeature.FEATURE_ERASE_FILE) {
                    MagicPresenter.getInstance(application)
                        .addImageFromAlbumEraseWrite(false, it) { images ->
                            runOnUiThread {
                                trackEvent("import_from_album_success")
                                addResultImages(images)
                            }
                        }
                } else {
                    MagicPresenter.getInstance(application)
                        .addImageFromAlbumForIdScan(it, false, true) { images ->
                            addResultImages(images)
                        }
                }
            }
        }
    }

    /**
     * Copies the shared PreviewInfo list. When that list is empty, any list restored from saved
     * state is kept as it is.
     */
    private fun loadDataFromDb() {
        if (PreviewInfo.previewImageList.isEmpty()) {
            return
        }
        resultImages.clear()
        resultImages.addAll(PreviewInfo.previewImageList)
        updateTipsAndGuideline()
    }

    /**
     * Decodes the first image's file into a bitmap and returns it as the screen's result. An empty
     * list does nothing, and any failure is swallowed, leaving the screen open.
     */
    private fun returnFirstImage(images: List<Image>) {
        images.takeIf {
            it.isNotEmpty()
        }?.run {
            runCatching {
                val imgFile = MagicFileHelper.getImageFile(this[0])
                exit(BitmapFactory.decodeFile(imgFile.path))
            }
        }
    }

    /**
     * Saved state takes priority over the launch intent. pickingFromAlbum is restored only from
     * saved state, since a fresh launch has no picker open. Absent values fall back to null, -1
     * and false.
     */
    private fun initData(savedInstanceState: Bundle?) {
        // 恢复状态
        if (savedInstanceState != null) {
            val lastImages = savedInstanceState.getParcelableArrayList<Image>(
                SAVE_INSTANCE_IMAGE_LIST
            )
            if (lastImages != null) {
                resultImages.clear()
                resultImages.addAll(lastImages)
            }
            featureType = savedInstanceState.getSerializable(
                SAVE_INSTANCE_TOOL_FEATURE_TYPE
            ) as ToolFeature?
            maxImageCount = savedInstanceState.getInt(
                SAVE_INSTANCE_MAX_COUNT, -1
            )
            addESignature = savedInstanceState.getBoolean(
                SAVE_INSTANCE_ADD_E_SIGNATURE_FLAG, false
            )
            pickingFromAlbum = savedInstanceState.getBoolean(
                SAVE_INSTANCE_PICKING_FROM_ALBUM, false
            )
        } else {
            featureType = intent?.getSerializableExtra(EXTRA_TOOL_FEATURE_TYPE) as ToolFeature?
            maxImageCount = intent?.getIntExtra(EXTRA_MAX_IMG_COUNT, -1) ?: -1
            addESignature = intent?.getBooleanExtra(EXTRA_CAMERA_ADD_ESIGNATURE, false) ?: false
        }
        if (LogForest.isLoggable(Log.INFO, null)) {
            LogForest.log(Log.INFO, null, null, "mToolFeatureType = $featureType, " +
                "isAddESignature = $addESignature, mResultImages size = ${resultImages.size}")
        }
    }

    /**
     * An empty list hides the thumbnail and the next button. Otherwise the screen shows the count
     * and loads the newest image. Both Glide caches are skipped, so a file rewritten at the same
     * path appears with its new content.
     */
    private fun updatePreviewThumbnail() {
        if (resultImages.isEmpty()) {
            findViewById<ConstraintLayout>(ScannableR.id.amsc_preview_img_layout)?.visibility = View.GONE
            findViewById<ImageView>(ScannableR.id.scan_step_next)?.visibility = View.GONE
        } else {
            // Glide refuses to start a load for a destroyed activity, so the method returns early
            // once the screen is finishing.
            if (isFinishing || isDestroyed) return
            findViewById<ConstraintLayout>(ScannableR.id.amsc_preview_img_layout)?.run {
                if (visibility == View.GONE) {
                    visibility = View.VISIBLE
                }
            }
            findViewById<TextView>(ScannableR.id.amsc_preview_num_tv)
                ?.text = resultImages.size.toString()
            findViewById<ImageView>(ScannableR.id.scan_step_next)?.visibility = View.VISIBLE
            val lastImage = resultImages.last()
            Glide.with(this).load(MagicFileHelper.getImageToShow(lastImage))
                .apply(GlideUtil.options
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE))
                .into(findViewById<RoundedImageView>(ScannableR.id.amsc_preview_img))
        }
    }

    /**
     * Only the dialog's confirm callback deletes anything; dismissing it keeps every image.
     */
    private fun showUndoConfirmDialog() {
        ConfirmDialog(this) {
            deleteAndExit()
        }.show()
    }

    /**
     * Erase deletes the files of this session's images only, and flags PreviewInfo for a refresh.
     * Every other feature clears PreviewInfo and deletes the database rows and files for the whole
     * PreviewInfo.documentGuid, where errors are logged at ERROR. In both branches, finish runs
     * only after the IO work completes inside lifecycleScope.
     */
    private fun deleteAndExit() {
        if (featureType == ToolFeature.FEATURE_ERASE_FILE) {
            PreviewInfo.refreshPreviewImages.set(true)
            lifecycleScope.launch {
                withContext(Dispatchers.IO) {
                    resultImages.forEach {
                        MagicFileHelper.deleteFilesForImage(it)
                    }
                }
                resultImages.clear()
                finish()
            }
        } else {
            PreviewInfo.clearAll()
            lifecycleScope.launch {
                withContext(Dispatchers.IO) {
                    runCatching {
                        val magicDb = MagicDatabase.instance()
                        magicDb.imageDao().deleteImageInDoc(PreviewInfo.documentGuid)
                        MagicFileHelper.deleteFilesForDocument(PreviewInfo.documentGuid)
                    }.also { result ->
                        result.exceptionOrNull()?.run {
                            if (LogForest.isLoggable(Log.ERROR, null)) {
                                LogForest.log(
                                    Log.ERROR, null, null,
                                    "magic - MagicEraseWrite-deleteAndExit error $this"
                                )
                            }
                        }
                    }
                }
                resultImages.clear()
                finish()
            }
        }
    }

    /**
     * BitmapFactory.decodeFile returns null for an unreadable file. In that case, RESULT_OK is
     * still set, but no bitmap is attached.
     */
    private fun exit(bitmap: Bitmap?) {
        val intent = Intent()
        bitmap?.run {
            ScanResultReader.putBitmap(intent, this)
        }
        setResult(Activity.RESULT_OK, intent)
        finish()
    }
}
