/*
 * Shows the scanned pages as a gallery with a toolbar and bottom actions. Each button either opens
 * a sub-screen (crop, filter, collage, annotate, signature, watermark, share) or does the work
 * here, as with enhance/restore, OCR and PDF creation. The toolbar, image and empty-state
 * fragments are added on a fresh start and looked up again after recreation, so every call reaches
 * galleryImageFragment through a safe call. Sub-screen results return through onActivityResult,
 * which writes changed images via PreviewInfo and has the image fragment reload or refresh. The
 * tool feature type and watermark text survive recreation through the instance state; the feature
 * type sets the tracking category and whether exit opens the scanner settings.
 */
package com.evernote.android.multishotcamera.magic

import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope

import com.evernote.android.multishotcamera.MagicPresenter
import com.evernote.android.multishotcamera.PreviewInfo
import com.evernote.android.multishotcamera.ResultType
import com.evernote.android.multishotcamera.UiShowType
import com.evernote.android.multishotcamera.database.Image
import com.evernote.android.multishotcamera.magic.data.MagicPref
import com.evernote.android.multishotcamera.magic.extract.OcrExtractHandler
import com.evernote.android.multishotcamera.magic.fragment.GalleryEmptyFragment
import com.evernote.android.multishotcamera.magic.fragment.GalleryImageFragment
import com.evernote.android.multishotcamera.magic.fragment.GalleryToolbarFragment
import com.evernote.android.multishotcamera.magic.fragment.REQ_ANNOTATE
import com.evernote.android.multishotcamera.magic.image.MagicImageManager
import com.evernote.android.multishotcamera.magic.state.LaunchState
import com.evernote.android.multishotcamera.util.AnimatorCompat
import com.evernote.android.multishotcamera.util.DialogUtils
import com.evernote.android.multishotcamera.util.ESignatureHelper
import com.evernote.android.multishotcamera.util.MagicFileHelper
import com.evernote.android.multishotcamera.util.ViewUtil
import com.evernote.android.multishotcamera.view.ScannerUpgradeDialog
import com.evernote.android.multishotcamera.view.WaterMarkDrawable
import com.evernote.android.permission.PermissionManager
import com.evernote.ui.helper.AppHelper
import com.evernote.util.ActionBarUtils
import com.evernote.util.ServiceLocator
import com.evernote.util.ToastUtils
import com.obnevio.filterimage.FilterImageBean
import com.obnevio.gallery.widget.AttacherImageView
import com.obnevio.library.ocr.bean.OcrImage
import com.obnevio.library.ocr.ui.OcrLoadingDialog
import com.obnevio.ocr.recognize.OcrRecgListActivity
import com.obnevio.scannable.R
import com.obnevio.scannable.TrackingHelper
import com.obnevio.scannable.annotate.AnnotateSelectActivity
import com.obnevio.scannable.annotate.AnnotateTracker
import com.obnevio.scannable.toolpage.ToolFeature

import app.dialog.WinbackDialog
import app.logging.LogForest
import app.ocr.bridge.OcrLauncher
import scannable.access.ScannerActions
import promo.ScannerPromoHelper
import app.scanner.ScannerApi
import scanner.user.ScannerUserManager

import java.io.FileInputStream

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.Observable

/**
 * The activity is its own click listener, so the single onClick handles every bottom-bar button
 * that initView registers.
 */
class MagicGalleryActivity : PdfBaseActivity(), View.OnClickListener {

    private lateinit var mImageManager: MagicImageManager
    private var winBackExpiredDialog: WinbackDialog? = null
    /**
     * Null when the gallery was opened without a tool feature; when set, it changes the tracking
     * category and makes exit open the scanner settings.
     */
    private  var mToolFeatureType:ToolFeature?=null
    /**
     * Watermark text chosen on the watermark screen (request 862); it is passed to share and to
     * PDF annotate-select and used to build the PDF watermark drawable, and an empty string means
     * no watermark.
     */
    private var waterMarkStr: String = ""

     /**
      * Null until initFragment runs; it stays public so callers can reach the current page and
      * image list.
      */
     var galleryImageFragment: GalleryImageFragment? = null
     private var mEmptyStateFragment: GalleryEmptyFragment? = null
    private var mProgressDialog: OcrLoadingDialog? = null
    /**
     * Created on the first small-batch OCR request and reused after that.
     */
    private var mOcrExtractHandler: OcrExtractHandler? = null

    companion object {
        /**
         * Key for the starting page index; getInitialPosition falls back to 0 when the key is
         * absent.
         */
        private const val EXTRA_POSITION = "EXTRA_POSITION"
        /** Set when the camera that opens the gallery was started for a caller's result. */
        const val EXTRA_FOR_CALLER = "EXTRA_FOR_CALLER"
        private const val SAVE_INSTANCE_TOOL_FEATURE_TYPE = "save_instance_tool_feature_type"
        private const val SAVE_INSTANCE_WATER_MARK = "save_instance_water_mark"

        /**
         * Result code handled in onActivityResult, where LAUNCH_SETTINGS_CAMERA_FAILED leads to
         * the login dialog.
         */
        private const val REQ_SETTINGS_CAMERA = 2405

        @JvmStatic
        fun create(context: Context, position: Int): Intent {
            return Intent(context, MagicGalleryActivity::class.java).apply {
                putExtra(EXTRA_POSITION, position)
            }
        }
    }

    /**
     * Toolbar events use the same category as this activity's own events, so they follow
     * mToolFeatureType.
     */
    override fun getToolbarTrackCategory(): String {
        return getTrackCategory()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Assigned before super.onCreate, so the lateinit field is already set for anything that
        // call triggers.
        mImageManager = MagicImageManager.create(application)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_magic_scan_camera)
        // The stored watermark content is cleared only on a fresh start; on recreation
        // waterMarkStr is restored from the instance state.
        if (savedInstanceState == null) {
            MagicPref.setString(application, "WATER_MARK_CONTENT", "")
        }
        // Fragments are attached after setContentView, because their containers must already exist
        // in the layout.
        initFragment(savedInstanceState, getInitialPosition())
        initView()
        // A restored feature type uses a safe cast and falls back to null, while the intent extra
        // uses a plain cast that throws ClassCastException for any other Serializable.
        if(savedInstanceState!=null){
          val saveInstanceScanType=  savedInstanceState.getSerializable(SAVE_INSTANCE_TOOL_FEATURE_TYPE)
            mToolFeatureType= saveInstanceScanType as? ToolFeature
            waterMarkStr = savedInstanceState.getString(SAVE_INSTANCE_WATER_MARK) ?: ""
        }else{
            val intentScanType=intent?.getSerializableExtra("extra_tool_feature_type")
            mToolFeatureType= intentScanType as ToolFeature?
        }
        // Tracked only after mToolFeatureType is set, because trackEvent reads it to choose the
        // category.
        trackEvent("show")
        if (isEmptyState()) {
            // hasDeletedEveryPage is false here because the gallery opened with no pages rather
            // than having its pages deleted.
            showEmptyState(true, false)
        }
        checkExpires()
        startBottomTabAnimation()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (LogForest.isLoggable(4, null)) {
            LogForest.log(4, null, null,
                    "magic - " + "onActivityResult-activity requestCode = $requestCode, resultCode = $resultCode, intent = $data")
        }
        // Routes each sub-screen result by request code; unknown codes go to the superclass.
        when (requestCode) {
            // 866 is the collage request; for 854 and 866, if every page is gone the gallery exits
            // cancelled instead of forwarding the result to the fragments.
            854, 866 -> {
                if (PreviewInfo.imagesCount > 0) {
                    mToolbarFragment?.onActivityResult(requestCode, resultCode, data)
                    galleryImageFragment?.onActivityResult(requestCode, resultCode, data)
                } else {
                    exit(false)
                }
            }
            869 -> {
                // Filter results are matched to gallery images by guid. With images A, B and C and
                // beans for A and C, only A and C take the new filter type and progress. An empty
                // list or an empty gallery ends here.
                val filterList = data?.getParcelableArrayListExtra<FilterImageBean>("filter_result_image_list")
                if (filterList.isNullOrEmpty()) return
                val allImages = galleryImageFragment?.getAllImages()
                if (allImages.isNullOrEmpty()) return
                // The images are changed and persisted on the IO dispatcher; loadDataFromDb runs
                // back on the main thread only after every update has finished.
                lifecycleScope.launch(Dispatchers.Main) {
                    // Copy the chosen filter settings onto the matching images off the main thread
                    withContext(Dispatchers.IO) {
                        for (bean in filterList) {
                            allImages.find { bean.guid == it.guid }?.let { image ->
                                image.filterType = bean.filterType
                                image.filterProgress = bean.filterProgress
                                PreviewInfo.update(image)
                            }
                        }
                    }
                    galleryImageFragment?.loadDataFromDb()
                }
            }
            REQ_SETTINGS_CAMERA -> {
                if (resultCode == LaunchState.LAUNCH_SETTINGS_CAMERA_FAILED) {
                    DialogUtils.showLoginDialog(this, "batch_ocr")
                }
            }
            858 -> galleryImageFragment?.onActivityResult(requestCode, resultCode, data)
            // Annotate results go first to the toolbar fragment and then to the image fragment.
            REQ_ANNOTATE -> {
                mToolbarFragment?.onActivityResult(requestCode, resultCode, data)
                galleryImageFragment?.onActivityResult(requestCode, resultCode, data)
            }
            861 -> {
                // Tracked for every result of request 861, whatever the result code.
                ESignatureHelper.trackEdit("save_success")
                // For a returned copy, the current position is set to the list size, one past the
                // last index it holds now (three pages give position 3). It becomes 1 when the
                // list is null, and this happens before the fragment sees the result.
                if (data != null && data.getParcelableExtra<Image>("EXTRA_IMAGE") != null
                        && data.getBooleanExtra("EXTRA_IS_COPY", false)) {
                    galleryImageFragment?.let {
                        it.mCurrentPosition = it.getAllImages()?.size ?: 1
                    }
                }
                galleryImageFragment?.onActivityResult(requestCode, resultCode, data)
            }
            862 -> {
                // A missing intent or extra gives an empty string, which clears the watermark on
                // screen and for later share and PDF output.
                val waterMark = data?.getStringExtra("extra_watermark") ?: ""
                waterMarkStr = waterMark
                galleryImageFragment?.setWaterMarkText(waterMark)
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onClick(v: View?) {
        // Clicks with a null view are ignored.
        val id = v?.id ?: return
        when (id) {
            R.id.amsc_markup_image -> annotateImageClick()
            R.id.amsc_markup_sign -> signClick()
            R.id.amsc_markup_watermark -> watermarkClick()
            R.id.amsc_enhance_recover -> {
                // The label text picks the action: updateDataInDb shows the restore string only
                // while the page is enhanced, so that label means restore and any other label
                // means enhance.
                if (findViewById<TextView>(R.id.tv_enhance_recover).text == getString(com.evernote.android.multishotcamera.R.string.amsc_detail_restore)) {
                    restoreImage()
                } else {
                    TrackingHelper.trackEvent("scan_edit", "click_restore", "")
                    enhanceImage()
                }
            }
            R.id.amsc_puzzle_image -> {
                trackEvent("click_collage")
                val intent = Intent(this, MagicPuzzleActivity::class.java)
                intent.putParcelableArrayListExtra("EXTRA_IMAGE_LIST", galleryImageFragment?.getAllImages())
                // The collage result comes back under 866 and is handled with the 854 branch.
                startActivityForResult(intent, 866)
            }
            R.id.amsc_gallery_edit -> {
                trackEvent("click_crop")
                galleryImageFragment?.launchCropActivity()
            }
            R.id.amsc_gallery_filter -> {
                TrackingHelper.trackEvent("scan_result", "click_filter", "")
                // Builds one FilterImageBean per page from the displayed file path, rotation and
                // current filter settings; the result returns under 869.
                val allImages = galleryImageFragment?.getAllImages() ?: return
                val filterImages = ArrayList<FilterImageBean>(allImages.size)
                for (image in allImages) {
                    filterImages.add(
                        FilterImageBean(
                            image.guid, MagicFileHelper.getImageToShow(image).path, image.rotation,
                            image.filterType, image.filterProgress
                        )
                    )
                }
                // The filter screen opens on the current page, or on page 0 when there is no
                // fragment.
                val currentPosition = galleryImageFragment?.mCurrentPosition?:0
                startActivityForResult(
                    FilterImageActivity.getFilterImageIntent(
                        this@MagicGalleryActivity,
                        ArrayList<FilterImageBean>(filterImages),
                        "scan_filter_edit",
                        currentPosition
                    ),
                    869
                )
            }
            R.id.amsc_gallery_batch_recognition -> {
                trackEvent("click_batch_ocr")
                // Batch OCR needs a signed-in account; without one, the login dialog is shown
                // instead.
                if (ServiceLocator.accountManager().hasActiveAccount()) {
                    handleOcrExtract(galleryImageFragment?.getAllImages())
                } else {
                    TrackingHelper.trackEvent("scannable", "click_signin_batch_ocr", "yx-scannable-batch-ocr")
                    DialogUtils.showLoginDialog(this@MagicGalleryActivity, "batch_ocr")
                }
            }
            R.id.amsc_gallery_pdf ->{
                trackEvent("click_create_pdf")
                handleMarkupPDF()
            }
            R.id.amsc_gallery_export -> {
                trackEvent("click_export")
                // A camera started for a caller's result hands the pages back to it.
                if (intent.getBooleanExtra(EXTRA_FOR_CALLER, false)) return exit(true)
               var allImage= galleryImageFragment?.getAllImages()?:return
                // The share result returns under 858 to the image fragment; the zero animations
                // turn off the transition.
                startActivityForResult(MagicShareActivity.startMagicShareForScan(this@MagicGalleryActivity, allImage,waterMarkStr), 858)
                overridePendingTransition(0, 0)

            }
        }
    }

    /**
     * The toolbar back action always exits cancelled.
     */
    override fun clickBack(activity: Activity?) {
        exit(false)
    }

    fun exit(isExport: Boolean) {
        exit(isExport, false, null)
    }

    fun exit(isExport: Boolean, isCloseFolder: Boolean) {
        exit(isExport, isCloseFolder, null)
    }

    /**
     * The result code follows isExport, and the result intent carries ResultType.DEFAULT. With a
     * tool feature set, it also flags preview images for refresh and opens the scanner settings
     * before finishing; either way the activity finishes.
     */
    fun exit(isExport: Boolean, isCloseFolder: Boolean, businessCardResultIntent: MagicBusinessCardResultIntent?) {
        setResult(if (isExport) RESULT_OK else RESULT_CANCELED,
                GalleryResultIntent.create(isCloseFolder,
                        businessCardResultIntent, ResultType.DEFAULT).createIntent())
        if(mToolFeatureType!=null){
            PreviewInfo.refreshPreviewImages.set(true)
            ScannerApi.ScannerRegistry.getScanner().openSettings(this)
            finish()
        }else{
            finish()
        }

    }

    override fun onBackPressed() {
        // While the zoom view is showing, back only hides it and stays in the gallery.
        val imageView=findViewById<AttacherImageView>(R.id.amsc_iv_scale)
        if(imageView != null&& imageView.visibility==View.VISIBLE){
            imageView.visibility=View.GONE
            return
        }
        exit(false)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // The permission manager sees the result before the superclass does.
        PermissionManager.get().onRequestPermissionsResult(this@MagicGalleryActivity, requestCode, permissions, grantResults)
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun setStatusBarColor() {
        ActionBarUtils.setStatusBarColorAndIcons(this,
                ContextCompat.getColor(this, R.color.scan_camera_toolbar_bg), true)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saves the two fields that onCreate reads back on recreation.
        outState.putSerializable(SAVE_INSTANCE_TOOL_FEATURE_TYPE,mToolFeatureType)
        outState.putString(SAVE_INSTANCE_WATER_MARK, waterMarkStr)
    }

    override fun onDestroy() {
        // The winback dialog is dismissed before destruction so it is not left attached to a
        // window that is going away.
        hideExpiresDialog()
        super.onDestroy()
    }

    fun getInitialPosition(): Int {
        return intent.getIntExtra(EXTRA_POSITION, 0)
    }

    fun getScaleImageView() = findViewById<AttacherImageView>(R.id.amsc_iv_scale)

    fun isEmptyState(): Boolean {
        // Empty means PreviewInfo holds zero images.
        return PreviewInfo.imagesCount == 0
    }

    /**
     * On a fresh start, three new fragments are added in one transaction. On recreation the
     * fragment manager has already restored them, so they are found by container id or by the tags
     * used here; adding again would duplicate them. The tags must stay identical in both branches.
     */
    private fun initFragment(savedInstanceState: Bundle?, initialPosition: Int) {
        if (savedInstanceState == null) {
            mToolbarFragment = GalleryToolbarFragment.create()
            galleryImageFragment = GalleryImageFragment.create(initialPosition)
            mEmptyStateFragment = GalleryEmptyFragment()
            supportFragmentManager.beginTransaction()
                    .add(R.id.amsc_gallery_toolbar_fragment, mToolbarFragment!!)
                    .add(R.id.amsc_gallery_images_container, galleryImageFragment!!, "GalleryImageFragment")
                    .add(R.id.amsc_gallery_empty_state_container, mEmptyStateFragment!!, "GalleryEmptyStateFragment")
                    .commit()
        } else {
            mToolbarFragment = supportFragmentManager.findFragmentById(R.id.amsc_gallery_toolbar_fragment) as GalleryToolbarFragment?
            galleryImageFragment = supportFragmentManager.findFragmentByTag("GalleryImageFragment") as GalleryImageFragment?
            mEmptyStateFragment = supportFragmentManager.findFragmentByTag("GalleryEmptyStateFragment") as GalleryEmptyFragment?
        }
    }

    /**
     * hasDeletedEveryPage is true so the fragments can tell a gallery emptied by deletion from one
     * that opened empty.
     */
    fun onImagesCleared() {
        showEmptyState(true, true)
    }

    private fun initView() {
        // The layout is drawn fullscreen, so the toolbar controls are pushed down by the status
        // bar height.
        var lp=findViewById<FrameLayout>(R.id.amsc_toolbar_controls).layoutParams as ViewGroup.MarginLayoutParams
        lp.topMargin=ViewUtil.getStatusBarHeight(resources)
        findViewById<FrameLayout>(R.id.amsc_toolbar_controls).layoutParams=lp
        findViewById<FrameLayout>(R.id.amsc_toolbar_controls).systemUiVisibility=View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        findViewById<AttacherImageView>(R.id.amsc_iv_scale)?.visibility=View.GONE
        findViewById<LinearLayout>(R.id.amsc_gallery_edit).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.amsc_gallery_batch_recognition).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.amsc_gallery_pdf).setOnClickListener(this)
        findViewById<TextView>(R.id.amsc_gallery_export).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.amsc_puzzle_image).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.amsc_markup_image).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.amsc_markup_sign).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.amsc_markup_watermark).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.amsc_enhance_recover).setOnClickListener(this)
        // Only the filter button is looked up with a safe call, so a layout without it still
        // works.
        findViewById<LinearLayout>(R.id.amsc_gallery_filter)?.setOnClickListener(this)
    }
    fun getEnhanceRecoverTv() = findViewById<TextView>(R.id.tv_enhance_recover)

    /**
     * Both fragments get the same two flags. INVISIBLE keeps the image area's layout space while
     * it is hidden.
     */
    private fun showEmptyState(isEmptyState: Boolean, hasDeletedEveryPage: Boolean) {
        mToolbarFragment?.showEmptyState(isEmptyState, hasDeletedEveryPage)
        mEmptyStateFragment?.showEmptyState(isEmptyState, hasDeletedEveryPage)

        val visibility = if (isEmptyState) View.INVISIBLE else View.VISIBLE
        AnimatorCompat.visibility(findViewById<View>(R.id.amsc_image_actions_container), visibility)
        AnimatorCompat.visibility(findViewById<FrameLayout>(R.id.amsc_gallery_images_container), visibility)
    }

    /**
     * Restore goes back to the colored version if it exists, otherwise to the raw file; if neither
     * file name is set, nothing changes.
     */
    private fun restoreImage() {
        var image = galleryImageFragment?.curImages ?: return
        var coloredFileLength=image.coloredFileName.length
        if (coloredFileLength > 0) {
            image.show = UiShowType.COLORED.name
            updateDataInDb(image)
        } else if (image.fileName.length > 0) {
            image.show = UiShowType.RAW.name
            updateDataInDb(image)
        }
    }

    private fun checkExpires() {
        // The winback dialog is shown only for a non-blank recurring promo code.
        var resource = ScannerPromoHelper.getRecurringPromoCode()
        if (!resource.isNullOrBlank()) {
            showExpiresDialog(resource)
        }
    }

    private fun showExpiresDialog(promoCode: String) {
        winBackExpiredDialog = WinbackDialog(this, promoCode,object : WinbackDialog.UpgradeListener {
            override fun upgradeClick(promoCode: String, offerCode: String) {
                // Choosing upgrade passes both codes to the payment dialog.
                prepareAndShowPaymentDialog(promoCode, offerCode)
            }
        })
        winBackExpiredDialog?.show()
    }

    override fun hideExpiresDialog() {
        // The dialog is dismissed and dropped only while it is showing; one that is not showing
        // keeps its reference.
        if (winBackExpiredDialog != null && winBackExpiredDialog!!.isShowing) {
            winBackExpiredDialog!!.dismiss()
            winBackExpiredDialog = null
        }
    }

    override fun sortImgEnable(): Boolean {
        return true
    }

    /**
     * Toggles the shown version. ENHANCE goes to COLORED if a colored file exists, otherwise to
     * RAW. COLORED or RAW goes to ENHANCE if an enhanced file exists; if not, one is generated,
     * from the displayed image for COLORED and from the raw file for RAW. Any other show value
     * does nothing.
     */
    private fun enhanceImage() {
        val image = galleryImageFragment?.curImages?:return
        val show = image.show
        val isEnhance = show == UiShowType.ENHANCE.name
        if (isEnhance) {
            if (image.coloredFileName.length > 0) {
                image.show = UiShowType.COLORED.name
                updateDataInDb(image)
            }else if (image.fileName.length > 0) {
                image.show = UiShowType.RAW.name
                updateDataInDb(image)
            }
        } else {
            if (show == UiShowType.COLORED.name) {
                if (image.enhanceFileName.length > 0) {
                    image.show = UiShowType.ENHANCE.name
                    updateDataInDb(image)
                } else {
                    createEnhanceFile(image)
                }
            } else if(show == UiShowType.RAW.name){
                if (image.enhanceFileName.length > 0) {
                    image.show = UiShowType.ENHANCE.name
                    updateDataInDb(image)
                }else{
                    createColoredEnhanceFile(image)
                }
            }
        }
    }
    /**
     * Persists through PreviewInfo, then sets the button icon and label to the next action:
     * restore while enhanced, enhance otherwise. onClick reads that label back, and the fragment
     * is refreshed last.
     */
    private fun updateDataInDb(image: Image) {
        PreviewInfo.update(image)
        if (image.show == UiShowType.ENHANCE.name) {
            findViewById<ImageView>(R.id.iv_enhance_recover)?.setImageResource(R.drawable.amsc_restore)
            findViewById<TextView>(R.id.tv_enhance_recover)?.setText(com.evernote.android.multishotcamera.R.string.amsc_detail_restore)
        } else {
            findViewById<ImageView>(R.id.iv_enhance_recover)?.setImageResource(R.drawable.amsc_enhance)
            findViewById<TextView>(R.id.tv_enhance_recover)?.setText(com.evernote.android.multishotcamera.R.string.amsc_detail_enhance)
        }
        galleryImageFragment?.refresh()
    }

    /**
     * Reads the displayed image on an IO thread and runs transformDocumentData on it. A read error
     * becomes false through onErrorReturn, which hides the dialog and shows a toast. On success
     * the page switches to ENHANCE only if enhanceFileName is now set; otherwise only the dialog
     * closes. The subscription goes into mDisposables.
     */
    private fun createEnhanceFile(image: Image) {
        showProgressDialog()
        mDisposables.add(
            Observable.create<Boolean> { emitter ->
                var bytes: ByteArray? = null
                try {
                    val fis = FileInputStream(MagicFileHelper.getImageToShow(image))
                    // The buffer is sized from available() and filled by a single read call.
                    bytes = ByteArray(fis.available())
                    fis.read(bytes)
                    fis.close()
                } catch (e: Exception) {
                    emitter.tryOnError(e)
                    return@create
                }
                if (bytes != null) {
                    MagicPresenter.getInstance(application).transformDocumentData(bytes, image, true)
                }
                PreviewInfo.update(image)
                emitter.onNext(true)
                emitter.onComplete()
            }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).onErrorReturn{
                it.printStackTrace()
                false
            }.subscribe{
                if (!it) {
                    hideProgressDialog()
                    ToastUtils.showLong(R.string.amsc_file_process_failed)
                    return@subscribe
                }
                if (LogForest.isLoggable(4, null)) {
                    LogForest.log(4, null, null, "magic - " + "create enhance file success")
                }
                hideProgressDialog()
                if (image.enhanceFileName.length > 0) {
                    image.show = UiShowType.ENHANCE.name
                    updateDataInDb(image)
                }
            })
    }
    /**
     * Same flow as createEnhanceFile, except that it reads the raw image file and calls
     * transformColoredDocumentData.
     */
    private fun createColoredEnhanceFile(image: Image) {
        showProgressDialog()
        mDisposables.add(
            Observable.create<Boolean> { emitter ->
                var bytes: ByteArray? = null
                try {
                    val fis = FileInputStream(MagicFileHelper.getImageFile(image))
                    bytes = ByteArray(fis.available())
                    fis.read(bytes)
                    fis.close()
                } catch (e: Exception) {
                    emitter.tryOnError(e)
                    return@create
                }
                if (bytes != null) {
                    MagicPresenter.getInstance(application).transformColoredDocumentData(bytes, image)
                }
                PreviewInfo.update(image)
                emitter.onNext(true)
                emitter.onComplete()
            }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).onErrorReturn{
                it.printStackTrace()
                false
            }.subscribe{
                if (!it) {
                    hideProgressDialog()
                    ToastUtils.showLong(R.string.amsc_file_process_failed)
                    return@subscribe
                }
                if (LogForest.isLoggable(4, null)) {
                    LogForest.log(4, null, null, "magic - " + "create enhance file success")
                }
                hideProgressDialog()
                if (image.enhanceFileName.length > 0) {
                    image.show = UiShowType.ENHANCE.name
                    updateDataInDb(image)
                }
            })
    }
    private fun signClick() {
        ESignatureHelper.track("click", "")
        trackEvent("click_signature")
        // Signing needs an active account; without one, it goes to login or a toast.
        if (ServiceLocator.accountManager().hasActiveAccount()) {
            galleryImageFragment?.launchESignatureActivity()
        } else {
            AppHelper.launchLoginOrToast(this, "signature")
        }
    }
    private fun showProgressDialog() {
        // Skipped while the activity is finishing or destroyed; each call makes a new dialog and
        // replaces the stored reference.
        if (!isFinishing && !isDestroyed) {
            mProgressDialog = OcrLoadingDialog(this)
            mProgressDialog?.show()
        }
    }
    private fun hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog!!.isShowing) {
            mProgressDialog?.dismiss()
            mProgressDialog = null
        }
    }
     /**
      * A null or empty list does nothing. More than 9 images go to batch OCR, which re-reads all
      * gallery images instead of using list; for example, 10 images reach OcrLauncher. For 9 or
      * fewer, each image becomes an OcrImage with its guid and displayed path, and the handler's
      * result opens the recognition list.
      */
     fun handleOcrExtract(list: ArrayList<Image>?) {
        if (list.isNullOrEmpty()) return
        if (list.size>9){
            handleBatchOcr()
            return
        }
        if (mOcrExtractHandler == null) {
            mOcrExtractHandler = OcrExtractHandler(this, true)
        }
        val ocrImages = arrayListOf<OcrImage>()
        list.forEach { image ->
            ocrImages.add(
                OcrImage().apply {
                    guid = image.guid
                    filePath = MagicFileHelper.getImageToShow(image).absolutePath
                }
            )
        }
        mOcrExtractHandler?.checkAndStartExtract(ocrImages, true, true) {
            OcrRecgListActivity.launch(this@MagicGalleryActivity, it, false)
        }
    }
    private fun handleBatchOcr(){
        var list=  galleryImageFragment?.getAllImages()
        if(list.isNullOrEmpty())return
        OcrLauncher.sendToOcr(this,list)
    }
    /**
     * No fragment list means no PDF. More than 50 pages open the annotate-select screen with the
     * watermark text; otherwise every page is selected, a watermark drawable is built only for
     * non-empty text, and the PDF is generated right away.
     */
    private fun handleMarkupPDF() {
        var imageList= galleryImageFragment?.getAllImages()
        if(imageList==null) return
        if(imageList.size>50){
            startPdfAnnotateSelect()
        }else{
            mSelectedItems.clear()
            mSelectedItems.addAll(imageList)
            mWaterMarkDrawable=if(waterMarkStr.isNotEmpty()){
                WaterMarkDrawable(application, waterMarkStr)
            }else{
                null
            }
            generatePdfFile()
        }
    }

    private fun handleMarkupImage() {
        AnnotateTracker.trackClickAnnotate(getTrackCategory())
        galleryImageFragment?.launchAnnotateActivity()
    }
    /**
     * Annotation maps to "scan_result_annotate" and signature to "scan_result_signature"; a null
     * or any other feature keeps "scan_result".
     */
    private fun getTrackCategory(): String {
        var trackCategory = "scan_result"
        mToolFeatureType?.let {
            if(it== ToolFeature.FEATURE_ANNOTATION) trackCategory = "scan_result_annotate"
            if(it== ToolFeature.FEATURE_SIGNATURE) trackCategory = "scan_result_signature"

        }
        return trackCategory
    }

    private fun annotateImageClick(){
        handleMarkupImage()
    }

    private fun startPdfAnnotateSelect(){
        AnnotateSelectActivity.start(this,waterMarkStr)
    }
    private fun watermarkClick(){
        trackEvent("click_add_watermark")
        val scannerUser=ScannerUserManager.getInstance().getScannerUser()
        // The watermark screen opens only for a scanner user with useSafeWaterMark; a null user or
        // the flag off shows the upgrade dialog instead.
        if (scannerUser != null && scannerUser.useSafeWaterMark) {
            startActivityForResult(
                MagicWaterMarkActivity.getIntent(this@MagicGalleryActivity, false, true),
                862
            )
        } else {
            showUpgradeDialog()
        }
    }
    private fun showUpgradeDialog(){
        val dialog = ScannerUpgradeDialog(this, ScannerUpgradeDialog.UpgradeType.ADD_WATERMARK, object : ScannerUpgradeDialog.UpgradeListener {
            // Choosing upgrade opens payment with the "add_watermark" offer.
            override fun upgrade() {
                ScannerActions.openPaymentWithOffer(this@MagicGalleryActivity, "add_watermark")
            }
        })
        dialog.show()
    }
    /**
     * While the zoom view is showing, it gets every touch and true is returned, so no view
     * underneath receives the event.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if(findViewById<AttacherImageView>(R.id.amsc_iv_scale)?.visibility==View.VISIBLE){
            findViewById<AttacherImageView>(R.id.amsc_iv_scale)?.dispatchTouchEvent(ev)
            return true
        }
        return super.dispatchTouchEvent(ev)
    }

    fun trackEvent(action: String) {
        TrackingHelper.trackEvent(getTrackCategory(), action, "")
    }
    /**
     * On the first pre-draw, overflow is the tab bar width minus its parent's width; a 1200 px bar
     * in a 1080 px parent gives 120. The bar slides 120 px left from 500 to 1000 ms, then back
     * from 1500 to 2000 ms. With no overflow it does not move.
     */
    private fun startBottomTabAnimation(){
        val layout=findViewById<LinearLayout>(R.id.amsc_bottom_bar_tab)
        layout.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                val width: Int = layout.getWidth()-(layout.parent as FrameLayout).width
                if(width>0){
                    // Shift the overflowing tab bar by its overflow, then move it back
                    val slideOut = ObjectAnimator.ofFloat(layout, View.TRANSLATION_X, 0f, -width.toFloat())
                    val slideBack = ObjectAnimator.ofFloat(layout, View.TRANSLATION_X, -width.toFloat(), 0f)
                    slideOut.duration = 500L
                    slideOut.startDelay = 500L
                    slideBack.duration = 500L
                    slideBack.startDelay = 1500L
                    slideOut.start()
                    slideBack.start()
                }
                // The listener removes itself so the hint runs only once, and returning true lets
                // the frame draw.
                layout.getViewTreeObserver().removeOnPreDrawListener(this)
                return true
            }
        })
    }

}
