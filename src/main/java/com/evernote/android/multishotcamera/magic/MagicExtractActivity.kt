/*
 * Hosts a screen for reviewing captured images, where they can be cropped, watermarked and sent to
 * text recognition. On creation it either adds or recovers a toolbar fragment, an image fragment
 * and an empty-state fragment, then wires three bottom buttons to onClick. The image fragment
 * supplies the image list used for sorting, cropping and recognition, while the shared
 * PreviewInfo.imagesCount decides the empty state. Results from child screens return through
 * onActivityResult, which routes each request code to the fragments or closes the screen. The exit
 * overloads all funnel into the three-argument exit, which sets a GalleryResultIntent and
 * finishes.
 */
package com.evernote.android.multishotcamera.magic

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import app.launcher.OcrRecognizer
import app.logging.LogForest
import app.ocr.bridge.OcrLauncher
import com.evernote.android.multishotcamera.PreviewInfo
import com.evernote.android.multishotcamera.ResultType
import com.evernote.android.multishotcamera.database.Image
import com.evernote.android.multishotcamera.magic.data.MagicPref
import com.evernote.android.multishotcamera.magic.extract.OcrExtractHandler
import com.evernote.android.multishotcamera.magic.fragment.ExtractImageFragment
import com.evernote.android.multishotcamera.magic.fragment.GalleryEmptyFragment
import com.evernote.android.multishotcamera.magic.fragment.GalleryToolbarFragment
import com.evernote.android.multishotcamera.magic.fragment.REQ_ANNOTATE
import com.evernote.android.multishotcamera.magic.image.ImageType
import com.evernote.android.multishotcamera.magic.image.MagicImageManager
import com.evernote.android.multishotcamera.magic.state.LaunchState
import com.evernote.android.multishotcamera.util.AnimatorCompat
import com.evernote.android.multishotcamera.util.DialogUtils
import com.evernote.android.multishotcamera.util.ESignatureHelper
import com.evernote.android.multishotcamera.util.MagicFileHelper
import com.evernote.android.multishotcamera.util.ViewUtil
import com.evernote.android.permission.PermissionManager
import com.evernote.util.ActionBarUtils
import com.evernote.util.ServiceLocator
import com.obnevio.gallery.widget.AttacherImageView
import com.obnevio.library.ocr.bean.OcrImage
import com.obnevio.ocr.recognize.OcrRecgListActivity
import com.obnevio.scannable.R
import com.obnevio.scannable.TrackingHelper

class MagicExtractActivity : PdfBaseActivity(), View.OnClickListener {
    private var mEmptyStateFragment: GalleryEmptyFragment? = null
    /**
     * Created in onCreate from the application context before super.onCreate runs.
     */
    private var mImageManager: MagicImageManager? = null
    private var mMagicIntent: MagicIntent? = null
    /**
     * Created lazily on the first small-batch recognition and then reused for later ones.
     */
    private var mOcrExtractHandler: OcrExtractHandler? = null

    /**
     * Holds the watermark text from the last watermark request result, or an empty string when the
     * result carried none.
     */
    private var waterMarkStr: String = ""
    var extractImageFragment: ExtractImageFragment? = null

    /**
     * Sends every image to OcrLauncher in one call; reached only from handleOcrExtract when there
     * are more than nine images.
     */
    private fun handleBatchOcr() {
        var allImages = extractImageFragment?.let { it.getAllImages() }
        if (allImages == null || allImages.isEmpty()) {
            return
        }
        OcrLauncher.sendToOcr(this, allImages, true)
    }


    /**
     * Picks the recognition path by count: 10 images go to handleBatchOcr, while 1 to 9 are
     * converted into OcrImage entries and checked by the extract handler. A null or empty list
     * returns without doing anything.
     */
    private fun handleOcrExtract() {
        var allImages = extractImageFragment?.let { it.getAllImages() }
        if (allImages == null || allImages.isEmpty()) {
            return
        }

        if (allImages.size > 9) {
            handleBatchOcr()
            return
        }

        if (mOcrExtractHandler == null) {
            mOcrExtractHandler = OcrExtractHandler(this, true)
        }

        var imgs: ArrayList<OcrImage> = ArrayList()
        for (item in allImages) {
            val magicImage = OcrImage()
            magicImage.guid = item.guid
            // Uses the file that MagicFileHelper picks for display, not a fixed original path.
            val file = MagicFileHelper.getImageToShow(item)
            magicImage.filePath = file.absolutePath
            imgs.add(magicImage)
        }
        // OcrRecgListActivity opens only when the handler invokes the callback with its images.
        mOcrExtractHandler?.let { handler ->
            handler.checkAndStartExtract(imgs, true, true) { images ->
                OcrRecgListActivity.launch(this, images, true)
            }
        }
    }

    /**
     * With no saved state, all three fragments are created and added in one transaction. After
     * recreation the FragmentManager has already restored them, so they are looked up by container
     * id or tag instead. The tags must match the ones used in the add branch.
     */
    private fun initFragment(savedInstanceState: Bundle?, initialPosition: Int) {
        val fragmentManager = supportFragmentManager
        if (savedInstanceState == null) {
            mToolbarFragment = GalleryToolbarFragment.create()
            extractImageFragment = ExtractImageFragment.create(initialPosition)
            mEmptyStateFragment = GalleryEmptyFragment()
            fragmentManager
                .beginTransaction()
                .add(R.id.activity_magic_gallery_toolbar_holder, mToolbarFragment!!)
                .add(R.id.activity_magic_gallery_content_frame, extractImageFragment!!, "GalleryImageFragment")
                .add(R.id.activity_magic_gallery_empty_state_holder, mEmptyStateFragment!!, "GalleryEmptyStateFragment")
                .commit()
        } else {
            mToolbarFragment =
                fragmentManager.findFragmentById(R.id.activity_magic_gallery_toolbar_holder) as GalleryToolbarFragment?
            extractImageFragment =
                fragmentManager.findFragmentByTag("GalleryImageFragment") as ExtractImageFragment?
            mEmptyStateFragment =
                fragmentManager.findFragmentByTag("GalleryEmptyStateFragment") as GalleryEmptyFragment?
        }
    }

    private fun initView() {
        var toolbarContainer = findViewById<FrameLayout>(R.id.amsc_toolbar_controls)
        // Pushes the toolbar controls down by the status bar height so they are not drawn under
        // the status bar in full-screen layout.
        var marginLayoutParams = toolbarContainer?.layoutParams as ViewGroup.MarginLayoutParams
        marginLayoutParams.topMargin = ViewUtil.getStatusBarHeight(resources)
        findViewById<FrameLayout>(R.id.amsc_toolbar_controls).layoutParams = marginLayoutParams
        findViewById<FrameLayout>(R.id.amsc_toolbar_controls).systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        // The zoom view starts hidden, so touches and back presses follow normal handling until it
        // is shown.
        findViewById<AttacherImageView>(R.id.amsc_iv_scale)?.visibility = View.GONE
        findViewById<LinearLayout>(R.id.amsc_take_photo_continue)?.setOnClickListener(this)
        findViewById<LinearLayout>(R.id.amsc_extract_crop)?.setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ams_extract_recognition)?.setOnClickListener(this)
    }

    /**
     * Keeps the toolbar, the empty-state fragment and the image containers in step. fromDeletion
     * is passed through so the fragments can tell a cleared gallery from one that opened empty.
     */
    private fun showEmptyState(isEmpty: Boolean, fromDeletion: Boolean) {
        mToolbarFragment?.showEmptyState(isEmpty, fromDeletion)
        mEmptyStateFragment?.showEmptyState(isEmpty, fromDeletion)
        // 空状态时隐藏图片区域
        var visibility = if (isEmpty) View.INVISIBLE else View.VISIBLE
        AnimatorCompat.visibility(findViewById(R.id.amsc_image_actions_container), visibility)
        AnimatorCompat.visibility(
            findViewById(R.id.amsc_gallery_images_container),
            visibility
        )
    }

    /**
     * 不确认
     */
    override fun clickBack(activity: Activity?) {
        // Back from the base class leaves with RESULT_CANCELED.
        exit(false)
    }

    override fun sortImgEnable(): Boolean {
        // Sorting needs at least two images: a missing fragment or list gives false, and so does a
        // list of one.
        val allImages = extractImageFragment?.let { it.getAllImages() } ?: return false
        return allImages.size > 1
    }


    /**
     * 缩放图片可见时，将触摸事件交给它处理
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (findViewById<AttacherImageView>(R.id.amsc_iv_scale)?.visibility == View.VISIBLE) {
            findViewById<AttacherImageView>(R.id.amsc_iv_scale)?.dispatchTouchEvent(ev)
            // Returning true stops the event from reaching the views underneath the zoom view.
            return true
        } else {
            return super.dispatchTouchEvent(ev)
        }
    }

    /**
     * 设置结果并结束页面
     */
    fun exit(isAddImageResult: Boolean, needFinish: Boolean, magicBusinessCardResultIntent: MagicBusinessCardResultIntent?) {

        // The result code depends only on isAddImageResult, while needFinish and the business card
        // intent travel inside the result Intent.
        setResult(if (isAddImageResult) Activity.RESULT_OK else Activity.RESULT_CANCELED,
            GalleryResultIntent.create(needFinish, magicBusinessCardResultIntent, ResultType.DEFAULT).createIntent()
        )
        finish()
    }


    fun getPosition(): Int {
        // Requires extractImageFragment to have been set by initFragment.
        return extractImageFragment!!.position
    }

    val initialPosition: Int
        get() {
            // Defaults to the first image when the launching Intent has no position.
            return intent.getIntExtra(EXTRA_POSITION, 0)
        }

    fun getScaleImageView(): AttacherImageView {
        return findViewById(R.id.amsc_iv_scale)
    }


    val isEmptyState: Boolean
        get() {
            // Reads the shared PreviewInfo counter rather than the fragment's list, so it is valid
            // before the fragment has loaded.
            return PreviewInfo.imagesCount == 0
        }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (LogForest.isLoggable(Log.INFO, null)) {
            LogForest.log(Log.INFO, null, null, "magic - " + "onActivityResult-activity requestCode = " + requestCode + ", resultCode = " + resultCode + ", intent = " + data)
        }
        when (requestCode) {
            854 -> {
                // If a child screen removed every image, the screen closes cancelled instead of
                // showing an empty gallery.
                if (PreviewInfo.imagesCount > 0) {
                    if (mToolbarFragment != null) {
                        mToolbarFragment?.onActivityResult(requestCode, resultCode, data)
                    }
                    extractImageFragment?.onActivityResult(requestCode, resultCode, data)
                } else {
                    exit(false)
                }
            }
            861 -> { // 电子签名回调
                ESignatureHelper.trackEdit("save_success")

                val editedImg: Image? = data?.getParcelableExtra("EXTRA_IMAGE")
                // With the copy flag, the current position is set to the list size before the
                // reload. For example, three images give position 3, the index just after the
                // existing entries. A null list gives 1.
                if (editedImg != null && data?.getBooleanExtra("EXTRA_IS_COPY", false) == true) {
                    extractImageFragment?.apply {
                        mCurrentPosition = getAllImages()?.size ?: 1
                        loadDataFromDb()
                    }
                } else if (editedImg != null) {
                    // Without the copy flag, only the crop points and rotation of the in-memory
                    // image at the current position are updated, with no reload.
                    extractImageFragment?.apply {
                        getAllImages()?.get(position)?.apply {
                            cropPoints = editedImg.cropPoints
                            rotation = editedImg.rotation
                        }
                    }
                }
                // The fragment receives this result in both branches, after the image data has
                // been updated.
                extractImageFragment?.onActivityResult(requestCode, resultCode, data)
            }
            858 -> {
                extractImageFragment?.onActivityResult(requestCode, resultCode, data)
            }
            REQ_ANNOTATE -> {
                mToolbarFragment?.onActivityResult(requestCode, resultCode, data)
                extractImageFragment?.onActivityResult(requestCode, resultCode, data)
            }
            WATER_REQUEST_CODE -> {
                // A missing result or missing extra becomes an empty string, which is still passed
                // to the fragment.
                var watermark = data?.getStringExtra("extra_watermark") ?: ""
                waterMarkStr = watermark
                extractImageFragment?.setWaterMarkText(watermark)
            }
            REQ_SETTINGS_CAMERA -> {
                // The login dialog appears only for the launch-failed result code; any other
                // result is ignored.
                if (resultCode == LaunchState.LAUNCH_SETTINGS_CAMERA_FAILED) {
                    DialogUtils.showLoginDialog(this, "batch_ocr")
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onBackPressed() {
        // The first back press only closes the zoom view, and a second one leaves the screen.
        if (findViewById<AttacherImageView>(R.id.amsc_iv_scale)?.visibility == View.VISIBLE) {
            findViewById<AttacherImageView>(R.id.amsc_iv_scale)?.visibility = View.GONE
        } else {
            exit(false)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.amsc_take_photo_continue -> {
                TrackingHelper.trackEvent("ocr_edit", "click_continue_tab", "")
                // Closes the screen directly, so no result is set here, unlike the exit overloads.
                finish()
            }
            R.id.amsc_extract_crop -> {
                TrackingHelper.trackEvent("ocr_edit", "click_crop", "")
                extractImageFragment?.launchDetailActivity(getPosition())
            }
            R.id.ams_extract_recognition -> {
                TrackingHelper.trackEvent("ocr_edit", "click_done", "")
                // Recognition requires an active account; otherwise a login dialog opens and
                // nothing is extracted.
                if (ServiceLocator.accountManager().hasActiveAccount()) {
                    handleOcrExtract()
                } else {
                    DialogUtils.showLoginDialog(this, "ocr_scan_export")
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Both fields are set before super.onCreate, so they already hold values while the base
        // class's onCreate runs.
        mMagicIntent = intent.getParcelableExtra(EXTRA_MAGIC_INTENT)
        mImageManager = MagicImageManager.create(this.application)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_magic_extract)
        TrackingHelper.trackEvent("ocr_edit", "show", "")
        // Overwrites the stored watermark content on every creation, including recreation, so a
        // value from an earlier session is not carried over.
        MagicPref.setString(this.application, "WATER_MARK_CONTENT", "")
        // Fragments must exist before initView and showEmptyState, because showEmptyState calls
        // into them.
        initFragment(savedInstanceState, initialPosition)
        initView()
        if (isEmptyState) {
            showEmptyState(true, false)
        }
    }


    override fun onDestroy() {
        // Releases the recognizer before the base class tears down the activity.
        OcrRecognizer.dispose()
        super.onDestroy()
    }

    override fun getToolbarTrackCategory(): String {
        return "ocr_edit"
    }

    fun onImagesCleared() {
        showEmptyState(true, true)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // PermissionManager sees the grant results before the base class does.
        PermissionManager.get().onRequestPermissionsResult(this, requestCode, permissions, grantResults)
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun setStatusBarColor() {
        ActionBarUtils.setStatusBarColorAndIcons(this, resources.getColor(R.color.magic_gallery_background_dark3), true)
    }

    fun updateToolbarUi() {
        mToolbarFragment?.updateToolbarUi()
    }

    fun exit(isAddImageResult: Boolean) {
        exit(isAddImageResult, false, null)
    }

    fun exit(isAddImageResult: Boolean, needFinish: Boolean) {
        exit(isAddImageResult, needFinish, null)
    }

    companion object {
        private const val EXTRA_MAGIC_INTENT = "EXTRA_MAGIC_INTENT"
        private const val EXTRA_POSITION = "EXTRA_POSITION"
        private const val EXTRA_CHANGE_MODE = "EXTRA_CHANGE_MODE"
        /**
         * Must stay distinct from the other request codes handled in onActivityResult, since the
         * when block matches the first equal branch.
         */
        private const val WATER_REQUEST_CODE = 100
        private const val REQ_SETTINGS_CAMERA = 0x965

        @JvmStatic
        fun create(context: Context, position: Int, magicIntent: MagicIntent, changeMode: ImageType?): Intent {
            val intent = Intent(context, MagicExtractActivity::class.java)
            intent.putExtra(EXTRA_POSITION, position)
            intent.putExtra(EXTRA_MAGIC_INTENT, magicIntent)
            if (changeMode != null) {
                intent.putExtra(EXTRA_CHANGE_MODE, changeMode as Parcelable)
            }
            return intent
        }
    }
}
