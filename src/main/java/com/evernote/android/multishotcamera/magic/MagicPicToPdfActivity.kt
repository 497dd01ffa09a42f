/*
 * Hosts the screen that turns captured images into a PDF, with a toolbar fragment, an image-list
 * fragment and an empty-state fragment stacked in one layout. onCreate sets up the image manager,
 * then adds or restores the fragments, adjusts the toolbar for the status bar and shows the empty
 * state when PreviewInfo holds no images. The three action buttons send work to the list fragment:
 * capture more, crop the current page, or copy every image into mSelectedItems and call
 * generatePdfFile. The back button first closes the zoom view. If images exist, it asks for
 * confirmation, then clears PreviewInfo and deletes the document's database rows and files on an
 * IO coroutine before finishing.
 */
package com.evernote.android.multishotcamera.magic

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.evernote.android.multishotcamera.PreviewInfo
import com.evernote.android.multishotcamera.ScanFileType
import com.evernote.android.multishotcamera.http.MagicDatabase
import com.evernote.android.multishotcamera.magic.fragment.GalleryEmptyFragment
import com.evernote.android.multishotcamera.magic.fragment.GalleryToolbarFragment
import com.evernote.android.multishotcamera.magic.fragment.PicToPdfFragment
import com.evernote.android.multishotcamera.magic.image.MagicImageManager
import com.evernote.android.multishotcamera.magic.pdf.PdfSettings
import com.evernote.android.multishotcamera.util.AnimatorCompat
import com.evernote.android.multishotcamera.util.MagicFileHelper
import com.evernote.android.multishotcamera.util.ViewUtil
import com.evernote.android.permission.PermissionManager
import com.evernote.util.ActionBarUtils
import com.obnevio.gallery.widget.AttacherImageView
import com.obnevio.scannable.R
import com.obnevio.scannable.TrackingHelper
import com.obnevio.scannable.pdf.PDFActivity
import com.obnevio.scannable.toolpage.ConfirmDialog
import com.obnevio.scannable.toolpage.ToolFeature
import app.logging.LogForest
import daltetro.style.ToolType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MagicPicToPdfActivity : PdfBaseActivity(), View.OnClickListener {
    /**
     * Category given to PDFActivity in launchMarkupPdf for export tracking, kept apart from
     * trackCategory, which is used for events on this edit screen.
     */
    override fun getExportPdfTrackCategory(): String = "scan_to_pdf_result"
    companion object {
        @JvmStatic
        fun create(context: Context): Intent {
            return Intent(context, MagicPicToPdfActivity::class.java)
        }
    }

    /**
     * Used by trackEvent for every event here and also returned as the toolbar's tracking
     * category.
     */
    private val trackCategory = "scan_to_pdf_edit"

    override fun getToolbarTrackCategory() = trackCategory

    /**
     * Feature type handed both to the crop screen launch and to the PDF editor intent.
     */
    private val mToolFeatureType = ToolFeature.FEATURE_CONVERT_TO_PDF

    private lateinit var mImageManager: MagicImageManager

    /**
     * Null until initFragment runs, so every use in this class goes through a safe call.
     */
    var picToPdfImageFragment: PicToPdfFragment? = null

    private var mEmptyStateFragment: GalleryEmptyFragment? = null

    override fun getPdfTitle() : String{
        return PreviewInfo.getCommonDocName(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The lateinit manager is assigned here, before super.onCreate, so it already holds a
        // value when the base class's onCreate runs.
        mImageManager = MagicImageManager.create(application)

        super.onCreate(savedInstanceState)

        setContentView(R.layout.ams_activity_pic_pdf)

        initFragment(savedInstanceState)

        initView()

        // The empty state is chosen when PreviewInfo.imagesCount is zero; passing false for the
        // hint flag shows it without the hint.
        if (isEmptyState){
            showEmptyState(true,false)
        }
        trackEvent("show")
    }

    override fun setStatusBarColor() {
        ActionBarUtils.setStatusBarColorAndIcons(
                this,
                ContextCompat.getColor(this, R.color.bg_status_bar1),
                true
        )
    }

    private fun initFragment(savedInstanceState: Bundle?){
        // On first creation the fragments are built and added. After recreation the
        // FragmentManager has already restored them, so they are looked up by container id or by
        // the same tags used in the add calls.
        if (savedInstanceState == null) {
            mToolbarFragment = GalleryToolbarFragment.create(ScanFileType.COMMON)

            picToPdfImageFragment = PicToPdfFragment.create(intent)


            mEmptyStateFragment = GalleryEmptyFragment()

            supportFragmentManager.beginTransaction()
                    .add(R.id.amsc_fl_toolbar, mToolbarFragment!!)
                    .add(R.id.amsc_gallery_images_container, picToPdfImageFragment!!,"PicToPdfFragment")
                    .add(R.id.amsc_fl_images_container, mEmptyStateFragment!!,"GalleryEmptyStateFragment")
                    .commit()
        } else {
            mToolbarFragment = supportFragmentManager.findFragmentById(R.id.amsc_fl_toolbar) as GalleryToolbarFragment?
            picToPdfImageFragment = supportFragmentManager.findFragmentByTag("PicToPdfFragment") as PicToPdfFragment?
            mEmptyStateFragment = supportFragmentManager.findFragmentByTag("GalleryEmptyStateFragment") as GalleryEmptyFragment?
        }
    }
    private fun initView(){
        // 扫描完成添加statusbar的高度
        val statusLayout = findViewById<FrameLayout>(R.id.amsc_toolbar_controls)?.layoutParams as ViewGroup.MarginLayoutParams
        // The fullscreen layout flag below lets content draw under the status bar, so the controls
        // get a top margin equal to its height to stay visible.
        statusLayout.topMargin = ViewUtil.getStatusBarHeight(resources)
        findViewById<FrameLayout>(R.id.amsc_toolbar_controls).layoutParams = statusLayout
        findViewById<FrameLayout>(R.id.amsc_toolbar_controls).systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN

        findViewById<AttacherImageView>(R.id.amsc_iv_scale)?.visibility = View.GONE

        findViewById<LinearLayout>(R.id.amsc_take_photo_continue)?.setOnClickListener(this)
        findViewById<LinearLayout>(R.id.amsc_extract_crop)?.setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ams_extract_recognition)?.setOnClickListener(this)
    }

    private fun deleteAndExit() {
        PreviewInfo.clearAll()
        // PreviewInfo is cleared first. With no images there is nothing stored to delete, so the
        // activity finishes at once without starting a coroutine.
        if (picToPdfImageFragment?.getAllImages().isNullOrEmpty()){
            finish()
            return
        }
        // The database and file deletion runs on the IO dispatcher. Any Throwable is only logged,
        // so finish is still reached.
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val imageDao = MagicDatabase.instance().imageDao()
                imageDao.deleteImageInDoc(PreviewInfo.documentGuid)
                MagicFileHelper.deleteFilesForDocument(PreviewInfo.documentGuid)
            } catch (e: Throwable) {
                if (LogForest.isLoggable(Log.ERROR, null)) {
                    LogForest.log(Log.ERROR, null, null, "magic - MagicPicToPdf-deleteAndExit error $e")
                }
            }
        }.invokeOnCompletion {
            // invokeOnCompletion runs after the job ends, whether it succeeded, failed or was
            // cancelled, and its thread is not fixed, so finish is posted back to the UI thread.
            runOnUiThread {
                finish()
            }
        }
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (LogForest.isLoggable(Log.INFO, null)) {
            LogForest.log(Log.INFO, null, null, "magic - onActivityResult-activity requestCode = $requestCode, resultCode = $resultCode, intent = $data")
        }
        // Request 854 is forwarded to both the toolbar and the list fragment, 858 only to the list
        // fragment, and any other code goes to the base class.
        when (requestCode) {
            854 -> {
                mToolbarFragment?.onActivityResult(requestCode,resultCode,data)
                picToPdfImageFragment?.onActivityResult(requestCode,resultCode,data)
            }
            858 -> {
                picToPdfImageFragment?.onActivityResult(requestCode,resultCode,data)
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }
    // 点击放大查看后的逻辑
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // While the zoom view is visible it takes every touch, and returning true stops the event
        // from reaching the list underneath.
        if (findViewById<AttacherImageView>(R.id.amsc_iv_scale)?.visibility == View.VISIBLE) {
            findViewById<AttacherImageView>(R.id.amsc_iv_scale)?.dispatchTouchEvent(ev)
            return true
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onBackPressed() {
        // Back first closes the zoom view and goes no further.
        if (findViewById<AttacherImageView>(R.id.amsc_iv_scale)?.visibility == View.VISIBLE) {
            findViewById<AttacherImageView>(R.id.amsc_iv_scale)?.visibility = View.GONE
            return
        }
        // With no images there is nothing to lose, so the default back behaviour runs without a
        // confirmation.
        if (picToPdfImageFragment?.getAllImages().isNullOrEmpty()){
            super.onBackPressed()
            return
        }
        showUndoConfirmDialog()
    }

    private fun showUndoConfirmDialog() {
        // The callback given to ConfirmDialog is what triggers deleteAndExit, so the images are
        // only deleted through this dialog.
        ConfirmDialog(this) {
            deleteAndExit()
        }.show()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.amsc_take_photo_continue -> {
                trackEvent("click_continue_tab")
                picToPdfImageFragment?.launchMoreCamera()
            }
            R.id.amsc_extract_crop -> {
                trackEvent("click_crop")
                picToPdfImageFragment?.launchDetailActivity(getPosition(), mToolFeatureType)
            }
            R.id.ams_extract_recognition -> {
                trackEvent("click_done")
                // The selection is rebuilt from every image in the fragment's order, so the PDF
                // holds all pages. If the fragment is null the method returns with the selection
                // emptied and no PDF is made.
                mSelectedItems.clear()
                val mutableList = picToPdfImageFragment?.getAllImages() ?: return
                mSelectedItems.addAll(mutableList)
                generatePdfFile()
            }
        }
    }

    fun exit() {
        finish()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // The result goes to PermissionManager first and to the base class after.
        PermissionManager.get().onRequestPermissionsResult(this, requestCode, permissions, grantResults)
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    private fun showEmptyState(show: Boolean, showHint: Boolean) {
        mToolbarFragment?.showEmptyState(show, showHint)
        mEmptyStateFragment?.showEmptyState(show, showHint)
        // show = true sets INVISIBLE rather than GONE, so the hidden containers still take up
        // their layout space.
        val visible = if (show) View.INVISIBLE else View.VISIBLE
        AnimatorCompat.visibility( findViewById(R.id.amsc_image_actions_container), visible)
        AnimatorCompat.visibility( findViewById<FrameLayout>(R.id.amsc_gallery_images_container), visible)
    }

    private fun trackEvent(action: String){
        TrackingHelper.trackEvent(trackCategory,action,"")
    }

    fun updateToolbarUi() {
        mToolbarFragment?.updateToolbarUi()
    }

    fun getPosition(): Int{
        // Falls back to 0 when the fragment is missing, so cropping then opens the first page.
        return picToPdfImageFragment?.position ?: 0
    }

    fun getScaleImageView(): AttacherImageView? = findViewById(R.id.amsc_iv_scale)

    val isEmptyState: Boolean
        get() {
            // Read fresh from PreviewInfo on each access, so it follows changes made elsewhere.
            return PreviewInfo.imagesCount == 0
        }

    override fun launchMarkupPdf(uri: Uri?, paths: ArrayList<String>) {
        // Nothing happens for a null uri or an activity that is finishing or destroyed. Otherwise
        // PdfSettings are reset before the editor intent is built with the pen tool type.
        if (!isFinishing && !isDestroyed && uri != null) {
            PdfSettings.resetPdfSettings()
            PDFActivity.buildFeatureIntent(this,uri,paths,ToolType.PAN,null,false,getExportPdfTrackCategory(),mToolFeatureType)
        }

    }

    override fun sortImgEnable(): Boolean {
        val images = picToPdfImageFragment?.getAllImages() ?: return false
        // Sorting is enabled only with two or more images. For example, one image gives false, as
        // does a missing fragment.
        return images.size > 1
    }

    /**
     * Always true.
     */
    override fun needCompress(): Boolean{
        return true
    }
}
