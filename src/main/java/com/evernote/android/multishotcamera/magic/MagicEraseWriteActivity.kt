/*
 * Shows images with handwriting erased, lets the user switch between erased and raw views, and
 * sends them on to the crop, watermark, share, collage or PDF screens. onCreate restores the tool
 * feature type from saved state or from the launch intent, clears the stored watermark pref, then
 * adds or finds the three fragments before it wires the views. Every export path and the
 * keep-on-exit path take their images from getEraseSuccessImageList, which clones each fragment
 * image that has an enhanced or colored file. Results come back through onActivityResult, keyed on
 * request code, and exit() sets the result and finishes. When the code itself changes the tab, it
 * sets mPassiveChangeTab so that the tab listener skips the next callback.
 */
package com.evernote.android.multishotcamera.magic

import android.animation.ObjectAnimator
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.evernote.android.multishotcamera.AddDocumentCallback
import com.evernote.android.multishotcamera.MagicPresenter
import com.evernote.android.multishotcamera.PreviewInfo
import com.evernote.android.multishotcamera.ResultType
import com.evernote.android.multishotcamera.UiShowType
import com.evernote.android.multishotcamera.database.Document
import com.evernote.android.multishotcamera.database.Image
import com.evernote.android.multishotcamera.http.MagicDatabase
import com.evernote.android.multishotcamera.magic.data.MagicPref
import com.evernote.android.multishotcamera.magic.erase.EraseShowType
import com.evernote.android.multishotcamera.magic.erase.EraseStatus
import com.evernote.android.multishotcamera.magic.erase.EraseWriteExitDialog
import com.evernote.android.multishotcamera.magic.erase.EraseWriteImage
import com.evernote.android.multishotcamera.magic.erase.EraseWriteImageFragment
import com.evernote.android.multishotcamera.magic.fragment.GalleryEmptyFragment
import com.evernote.android.multishotcamera.magic.fragment.GalleryToolbarFragment
import com.evernote.android.multishotcamera.magic.image.MagicImageManager
import com.evernote.android.multishotcamera.magic.pdf.PdfSettings
import com.evernote.android.multishotcamera.util.AnimatorCompat
import com.evernote.android.multishotcamera.util.MagicFileHelper
import com.evernote.android.multishotcamera.util.ViewUtil
import com.evernote.android.multishotcamera.view.ScannerUpgradeDialog
import com.evernote.android.multishotcamera.view.WaterMarkDrawable
import com.evernote.android.permission.PermissionManager
import com.evernote.util.ActionBarUtils
import com.evernote.util.ToastUtils
import com.obnevio.scannable.R
import com.obnevio.scannable.TrackingHelper
import com.obnevio.scannable.annotate.AnnotateSelectActivity
import com.obnevio.scannable.pdf.PDFActivity
import com.obnevio.scannable.toolpage.ToolFeature
import kotlinx.android.synthetic.main.amsc_activity_erase_write_main.*
import app.logging.LogForest
import app.scanner.ScannerApi.ScannerRegistry
import scannable.access.ScannerActions
import daltetro.style.ToolType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Also acts as the click listener for the five bottom action buttons that initView registers.
 */
class MagicEraseWriteActivity : PdfBaseActivity(), View.OnClickListener {

    private var mImageManager: MagicImageManager? = null
    /**
     * Set to true just before changeRadioGroupTab checks a tab from code. The tab listener clears
     * it and returns once, so a switch made by code neither resets the adapter's show type nor
     * logs a click event.
     */
    private var mPassiveChangeTab: Boolean = false
    private var mEmptyStateFragment: GalleryEmptyFragment? = null
    /**
     * Holds the images being processed. Its allImages list feeds every export path and decides
     * whether back shows the exit dialog.
     */
    private var mEraseWriteImageFragment: EraseWriteImageFragment? = null
    /**
     * Kept so that onDestroy can dismiss a dialog that is still showing, and so that
     * showExitConfirmDialog does not open a second one.
     */
    private var mEraseWriteExitDialog: AlertDialog? = null
    //水印内容，空是没有
    private var waterMarkStr: String = ""
    /**
     * Null when the activity was opened without a tool feature. A non-null value makes exit() flag
     * the preview images for refresh and open scanner settings. It survives recreation through
     * onSaveInstanceState.
     */
    private var mToolFeatureType: ToolFeature? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        mImageManager = MagicImageManager.create(this.application)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.amsc_activity_erase_write_main)
        var toolFeatureType: ToolFeature? = null
        // A recreated activity reads the type from its saved bundle, and a fresh one reads it from
        // the launch intent extra. The `is ToolFeature?` check also accepts null, so a missing
        // value leaves the type null.
        if (savedInstanceState != null) {
            val serializable = (savedInstanceState).getSerializable(SAVE_INSTANCE_TOOL_FEATURE_TYPE)
            if (serializable is ToolFeature?) {
                toolFeatureType = serializable
            }
        } else {
            val intent = intent
            val serializable = intent?.getSerializableExtra("extra_tool_feature_type")
            if (serializable is ToolFeature?) {
                toolFeatureType = serializable
            }
        }
        mToolFeatureType = toolFeatureType
        //初始化界面数据，初始化数据之后再初始化界面
        MagicPref.setString(this@MagicEraseWriteActivity.application, "WATER_MARK_CONTENT", "")
        // The fragments must exist before showEmptyState, which forwards to the toolbar and
        // empty-state fragments.
        initFragment(savedInstanceState)
        initView()
        trackEvent("show")
        // When PreviewInfo reports zero images, the action bar and the image list are hidden and
        // the empty fragment is told to show its state.
        if (isEmptyState()) {
            showEmptyState(true, false)
        }
        startBottomTabAnimation()
    }

    override fun getExportPdfTrackCategory(): String {
        return "remove_writing_to_pdf_result"
    }

    override fun getToolbarTrackCategory(): String {
        return "remove_writing"
    }

    override fun getPdfTitle(): String {
        return PreviewInfo.getEraseWriteDocName(application)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable(SAVE_INSTANCE_TOOL_FEATURE_TYPE, mToolFeatureType)
    }

    override fun setStatusBarColor() {
        ActionBarUtils.setStatusBarColorAndIcons(this,
                ContextCompat.getColor(this, R.color.gtm_color_bg1), true)
    }

    override fun onDestroy() {
        // Dismissing a dialog that is still showing stops its window from staying attached to a
        // destroyed activity.
        mEraseWriteExitDialog?.apply {
            if (this.isShowing) {
                this.dismiss()
                mEraseWriteExitDialog = null
            }
        }
        super.onDestroy()
    }

    override fun onBackPressed() {
        // Any image in the fragment, finished or still loading, brings up the confirm dialog. With
        // no images, or no fragment, the default back behavior runs.
        val eraseSuccessImageList = mEraseWriteImageFragment?.allImages
        if (!eraseSuccessImageList.isNullOrEmpty()) {
            showExitConfirmDialog()
        } else {
            super.onBackPressed()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int,
                                  data: Intent?) {
        // The message string is built only when logging is enabled at this level.
        if (LogForest.isLoggable(4, null)) {
            LogForest.log(4, null, null, "magic - " + ("onActivityResult-activity requestCode = "
                    + requestCode +
                    ", resultCode = " + resultCode + ", intent = " + data))
        }
        when (requestCode) {
            // Request 2 goes only to the image fragment.
            2 -> {
                mEraseWriteImageFragment?.onActivityResult(requestCode, resultCode, data)
            }
            // 866 is the collage request started in onClick. The toolbar and the images are
            // refreshed only while PreviewInfo still holds images. If the other screen left zero,
            // the activity exits with RESULT_CANCELED.
            854, 866 -> {
                if (PreviewInfo.imagesCount > 0) {
                    mToolbarFragment?.onActivityResult(requestCode, resultCode, data)
                    mEraseWriteImageFragment?.onActivityResult(requestCode, resultCode, data)
                } else {
                    exit(false)
                }
            }
            // 858 is the share request started in onClick. Its result goes to the image fragment.
            858 -> {
                mEraseWriteImageFragment?.onActivityResult(requestCode, resultCode, data)
            }
            862 -> {//pdf 加水印
                // A missing extra becomes an empty string, which later means no watermark.
                val waterMarkContent = data?.getStringExtra("extra_watermark") ?: ""
                waterMarkStr = waterMarkContent
                mEraseWriteImageFragment?.setWaterMarkText(waterMarkContent)
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onClick(v: View?) {
        // A click with a null view is ignored.
        val id = v?.id ?: return
        when (id) {
            R.id.amsc_erase_crop -> {//裁剪
                trackEvent("click_crop")
                mEraseWriteImageFragment?.launchCropActivity()
            }
            R.id.amsc_erase_watermark -> {//加水印
                trackEvent("click_add_watermark")
                watermarkClick()
            }
            R.id.amsc_erase_export -> {//分享
                trackEvent("click_export")
                // Users who are not advanced users get the upgrade dialog, and nothing is
                // exported.
                if (!ScannerActions.isAdvancedUser()) {
                    showUpgradeDialog()
                    return
                }
                val eraseSuccessImageList = getEraseSuccessImageList()
                // The list stays empty until some image has an enhanced or colored file, so in
                // that case only the processing toast is shown.
                if (!eraseSuccessImageList.isNullOrEmpty()) {
                    val magicShareIntent = MagicShareActivity.startMagicShareForScan(this@MagicEraseWriteActivity,
                        eraseSuccessImageList, waterMarkStr)
                    startActivityForResult(magicShareIntent, 858)
                    // Zero animation resources turn off the transition into the share screen.
                    overridePendingTransition(0, 0)
                } else {
                    ToastUtils.showLong(R.string.amsc_erase_write_processing)
                }
            }
            R.id.amsc_erase_pdf -> {//转为pdf
                trackEvent("click_create_pdf")
                handleMarkupPDF()
            }
            R.id.amsc_erase_puzzle -> {//排版拼图
                trackEvent("click_collage")
                val eraseSuccessImageList = getEraseSuccessImageList()
                if (eraseSuccessImageList.isNullOrEmpty()) {
                    ToastUtils.showLong(R.string.amsc_erase_write_processing)
                } else {
                    // The collage screen receives the cloned exportable images and
                    // FEATURE_ERASE_FILE. Its result returns under request 866.
                    val m =
                        Intent(this, MagicPuzzleActivity::class.java).putParcelableArrayListExtra("EXTRA_IMAGE_LIST",
                            eraseSuccessImageList).putExtra("extra_tool_feature_type", ToolFeature.FEATURE_ERASE_FILE)
                    startActivityForResult(m, 866)
                }
            }
        }
    }

    override fun launchMarkupPdf(pdfUri: Uri?, imageList: ArrayList<String>) {
        // Nothing happens if the activity is finishing or destroyed, or if no PDF uri was
        // produced.
        if (isFinishing || isDestroyed) return
        if (pdfUri == null) {
            return
        } else {
            PdfSettings.resetPdfSettings()
            val intent = PDFActivity
                .buildAnnotateIntent(this, pdfUri, imageList, ToolType.PAN, null, false, getExportPdfTrackCategory())
            intent.putParcelableArrayListExtra("EXTRA_IMAGE_LIST", mSelectedItems)
            // Request 860 matches no branch in onActivityResult here, so its result falls through
            // to the superclass.
            startActivityForResult(intent, 860)
        }
    }

    /**
     * 处理成pdf
     */
    private fun handleMarkupPDF() {
        try {
            // A fragment holding more than 50 images goes to the annotate selection screen with
            // the watermark instead of building a PDF here. For example, 51 images take that
            // route, while 50 are built here.
            val eraseWriteImageList = mEraseWriteImageFragment?.allImages ?: return
            if (eraseWriteImageList.size > 50) {
                startPdfAnnotateSelect()
                return
            }
            val eraseSuccessImageList = getEraseSuccessImageList()
            if (!eraseSuccessImageList.isNullOrEmpty()) {
                // mSelectedItems is replaced, not appended to, so repeated taps do not add
                // duplicate pages.
                mSelectedItems.clear()
                mSelectedItems.addAll(eraseSuccessImageList)
                // The watermark drawable is rebuilt from the current text before each PDF, and it
                // is cleared when there is no text.
                if (waterMarkStr.isEmpty()) {
                    mWaterMarkDrawable = null
                } else {
                    mWaterMarkDrawable = WaterMarkDrawable(application, waterMarkStr)
                }
                generatePdfFile()
            } else {
                ToastUtils.showLong(R.string.amsc_erase_write_processing)
            }
        } catch (e: Throwable) {
            // Any failure is logged and swallowed, and the user sees no message.
            if (LogForest.isLoggable(4, null)) {
                LogForest.log(4, null, null, "magic - " + "handleMarkupPDF error: $e")
            }
        }
    }

    /**
     * 加水印点击操作
     */
    private fun watermarkClick() {
        // The result returns under request 862 and updates waterMarkStr and the fragment's
        // watermark text.
        val intent = MagicWaterMarkActivity.getIntent(this, false, true)
        startActivityForResult(intent, 862)
    }

    /**
     * 标签页的 RadioGroup
     */
    private fun initView() {
        // Moves the toolbar down by the status bar height, because the fullscreen layout flag lets
        // content draw under the status bar.
        val statusBarHeight = ViewUtil.getStatusBarHeight(resources)
        val lp = amsc_toolbar_controls.layoutParams as ViewGroup.MarginLayoutParams
        lp.topMargin = statusBarHeight
        amsc_toolbar_controls.layoutParams = lp
        amsc_toolbar_controls.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN

        amsc_erase_crop.setOnClickListener(this@MagicEraseWriteActivity)
        amsc_erase_pdf.setOnClickListener(this@MagicEraseWriteActivity)
        amsc_erase_puzzle.setOnClickListener(this@MagicEraseWriteActivity)
        amsc_erase_watermark.setOnClickListener(this@MagicEraseWriteActivity)
        amsc_erase_export.setOnClickListener(this@MagicEraseWriteActivity)
        // The starting button state follows the checked tab. The raw tab disables crop and
        // watermark, and any other checked state enables them.
        if (erase_indicator?.checkedRadioButtonId == R.id.amsc_raw) {
            amsc_erase_crop?.isEnabled = false
            amsc_erase_crop?.isClickable = false
            amsc_erase_watermark?.isEnabled = false
            amsc_erase_watermark?.isClickable = false
        } else {
            amsc_erase_crop?.isEnabled = true
            amsc_erase_crop?.isClickable = true
            amsc_erase_watermark?.isEnabled = true
            amsc_erase_watermark?.isClickable = true
        }
        // A tap by the user changes the button state, tells the fragment which version to show,
        // and logs the switch.
        erase_indicator?.setOnCheckedChangeListener { _, checkedId ->
            if (mPassiveChangeTab) {
                mPassiveChangeTab = false
                return@setOnCheckedChangeListener
            }
            when (checkedId) {
                R.id.amsc_erased -> {
                    amsc_erase_crop?.isEnabled = true
                    amsc_erase_crop?.isClickable = true
                    amsc_erase_watermark?.isEnabled = true
                    amsc_erase_watermark?.isClickable = true
                    changeAdapterItemShowRawErased(EraseShowType.ERASED)
                    trackEvent("click_switch_remove")
                }
                R.id.amsc_raw -> {
                    amsc_erase_crop?.isEnabled = false
                    amsc_erase_crop?.isClickable = false
                    amsc_erase_watermark?.isEnabled = false
                    amsc_erase_watermark?.isClickable = false
                    changeAdapterItemShowRawErased(EraseShowType.RAW)
                    trackEvent("click_switch_original")
                }
            }
        }
    }

    /**
     * 改变标签页
     * @param showType ERASED/RAW ，EraseShowType
     * @param isEnable 相关的 TextView 是否可点击，某些状态下标签页变灰
     */
    fun changeRadioGroupTab(showType: EraseShowType, isEnable: Boolean) {
        // Sets mPassiveChangeTab only when the checked tab will really change. If the tab is
        // already checked, no change event fires, and a leftover true flag would swallow the
        // user's next tap.
        if (showType == EraseShowType.ERASED) {
            //涂抹
            if (erase_indicator?.checkedRadioButtonId != R.id.amsc_erased) {
                mPassiveChangeTab = true //设置为被动设置，不影响adapter状态展示
                amsc_erased?.isChecked = true
            }
            amsc_erase_crop?.isEnabled = isEnable
            amsc_erase_crop?.isClickable = isEnable
            amsc_erase_watermark?.isEnabled = isEnable
            amsc_erase_watermark?.isClickable = isEnable
        } else {
            //原图
            if (erase_indicator?.checkedRadioButtonId != R.id.amsc_raw) {
                mPassiveChangeTab = true //设置为被动设置，不影响adapter状态展示
                amsc_raw?.isChecked = true
            }
            // The raw tab always disables crop and watermark, whatever isEnable says.
            amsc_erase_crop?.isEnabled = false
            amsc_erase_crop?.isClickable = false
            amsc_erase_watermark?.isEnabled = false
            amsc_erase_watermark?.isClickable = false
        }
    }

    override fun sortImgEnable(): Boolean {
        return false
    }

    private fun initFragment(savedInstanceState: Bundle?) {
        val fmt = supportFragmentManager
        // On first create, the three fragments are added in one transaction. On recreation the
        // fragment manager has already restored them, so they are found by container id or by tag,
        // and those tags must match the ones added here.
        if (savedInstanceState == null) {
            mToolbarFragment = GalleryToolbarFragment.create()
            mEraseWriteImageFragment = EraseWriteImageFragment.create()
            mEmptyStateFragment = GalleryEmptyFragment()
            fmt.beginTransaction()
                .add(R.id.amsc_fragment_toolbar_container, mToolbarFragment!!)
                .add(R.id.amsc_fragment_erase_write_images_container,
                    mEraseWriteImageFragment!!, "EraseWriteImageFragment")
                .add(R.id.amsc_fragment_empty_container, mEmptyStateFragment!!,
                    "GalleryEmptyStateFragment")
                .commit()
        } else {
            mToolbarFragment = fmt.findFragmentById(R.id.amsc_fragment_toolbar_container) as GalleryToolbarFragment?
            mEraseWriteImageFragment = fmt.findFragmentByTag("EraseWriteImageFragment") as EraseWriteImageFragment?
            mEmptyStateFragment = fmt.findFragmentByTag("GalleryEmptyStateFragment") as GalleryEmptyFragment?
        }
    }

    @JvmOverloads
    fun exit(isSave: Boolean, showAddDocSuccessTips: Boolean = false, resultIntent: MagicBusinessCardResultIntent? = null) {
        val galleryResultIntent: GalleryResultIntent =
            GalleryResultIntent.create(showAddDocSuccessTips, resultIntent, ResultType.DEFAULT)
        setResult(if (isSave) RESULT_OK else RESULT_CANCELED, galleryResultIntent.createIntent())
        // With a tool feature, the preview refresh flag is set and scanner settings are opened
        // before finishing. Without one, the activity just finishes.
        if (mToolFeatureType != null) {
            PreviewInfo.refreshPreviewImages.set(true)
            ScannerRegistry.getScanner().openSettings(this)
            finish()
        } else {
            finish()
        }
    }

    private fun changeAdapterItemShowRawErased(showType: EraseShowType) {
        mEraseWriteImageFragment?.changeItemShowRawErased(showType)
    }

    fun isEmptyState(): Boolean {
        return PreviewInfo.imagesCount == 0
    }

    private fun showEmptyState(isEmpty: Boolean, changeReminderHint: Boolean) {
        mToolbarFragment?.showEmptyState(isEmpty, changeReminderHint)
        mEmptyStateFragment?.showEmptyState(isEmpty, changeReminderHint)

        // INVISIBLE, rather than GONE, keeps the two containers' layout space while they are
        // hidden.
        val visibility = if (isEmpty) View.INVISIBLE else View.VISIBLE
        AnimatorCompat.visibility(amsc_erase_actions_container, visibility)
        AnimatorCompat.visibility(amsc_erase_images_container, visibility)
    }

    /**
     * 点击导出时获取可以导出的图片，涂抹成功的或者有增强图的
     */
    private fun getEraseSuccessImageList(): ArrayList<Image> {
        // The enhanced file wins. An image that has both files is exported as ENHANCE, and one
        // that has neither is skipped. For example, three images with both files, only a colored
        // file, and neither give a two-item list: ENHANCE, then COLORED. The show field is set on
        // the clone, not on the fragment's Image.
        val eraseWriteImageList = mEraseWriteImageFragment?.allImages
        val eraseSuccessImageList = ArrayList<Image>()
        eraseWriteImageList?.forEach {
            //有增强图的，还有彩色图的
            val isShowEnhancePic = it.image.enhanceFileName.isNotEmpty()
            val isShowColoredPic = it.image.coloredFileName.isNotEmpty()
            if (isShowEnhancePic) {//有增强图的
                val clone = it.image.clone() as Image
                clone.show = UiShowType.ENHANCE.name
                eraseSuccessImageList.add(clone)
            } else if (isShowColoredPic) {//彩色图
                val clone = it.image.clone() as Image
                clone.show = UiShowType.COLORED.name
                eraseSuccessImageList.add(clone)
            }
        }
        return eraseSuccessImageList
    }

    fun showUpgradeDialog() {
        // Choosing upgrade opens payment with the offer tag for handwriting export.
        ScannerUpgradeDialog(this@MagicEraseWriteActivity,
                ScannerUpgradeDialog.UpgradeType.ERASE_WRITE_EXPORT,
                object : ScannerUpgradeDialog.UpgradeListener {
                    override fun upgrade() {
                        ScannerActions.openPaymentWithOffer(
                                this@MagicEraseWriteActivity,
                                "remove_hand_writing_export")
                    }
                }).show()
    }

    /**
     * 弹出 退出确认的 Dialog
     */
    private fun showExitConfirmDialog() {
        // Returns early while a dialog is showing, so repeated back presses do not create a new
        // dialog.
        if (mEraseWriteExitDialog?.isShowing == true) return
        val eraseWriteImageList = mEraseWriteImageFragment?.allImages ?: return
        val processingList = ArrayList<EraseWriteImage>()
        eraseWriteImageList.forEach {
            if (it.status == EraseStatus.LOADING) {
                processingList.add(it)
            }
        }
        // allFinish is true when no image has LOADING status. The dialog gets this flag together
        // with the delete callback and the keep-and-exit callback.
        val allFinish = processingList.isEmpty()
        mEraseWriteExitDialog = EraseWriteExitDialog(this, allFinish,
            { deleteAndExit() },
            { exitWithAddToRecent() })
        mEraseWriteExitDialog?.show()

    }

    private fun deleteAndExit() {
        PreviewInfo.clearAll()
        val eraseWriteImageList = mEraseWriteImageFragment?.allImages ?: return
        val imageList = eraseWriteImageList.map { it.image }
        // With no images there is nothing to delete, so the activity exits at once.
        if (imageList.isEmpty()) {
            exit(false)
            return
        }
        // The database rows and the document's files are deleted on the IO dispatcher. A failure
        // is only logged, and the exit is posted through mHandler after the IO block ends either
        // way.
        lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                try {
                    val imageDao = MagicDatabase.instance().imageDao()
                    imageDao.deleteImageInDoc(PreviewInfo.documentGuid)
                    MagicFileHelper.deleteFilesForDocument(PreviewInfo.documentGuid)
                } catch (e: Throwable) {
                    if (LogForest.isLoggable(6, null)) {
                        LogForest.log(6, null, null, "magic - " + "MagicEraseWrite-deleteAndExit error $e")
                    }
                }
            }
            mHandler.post { exit(false) }
        }
    }

    /**
     * 把已有输出的加进最下面的 Recent 中
     */
    private fun exitWithAddToRecent() {
        val docTitleNew = PreviewInfo.getEraseWriteDocName(application)
        val eraseSuccessImageList = getEraseSuccessImageList()
        // With no exportable images, nothing is added to recent and the activity exits. Otherwise
        // exit happens only in the onSuccess callback.
        if (eraseSuccessImageList.isEmpty()) {
            exit(false)
            return
        }
        MagicPresenter.getInstance(application)
            .addEraseWriteToRecent(docTitleNew, eraseSuccessImageList, object : AddDocumentCallback {
                override fun onSuccess(document: Document?) {
                    exit(false)
                }
            })
    }

    /**
     * 底部标签页动画
     */
    private fun startBottomTabAnimation() {
        // Runs once, before the first draw, when the widths are known. If the tab row is wider
        // than its FrameLayout parent by offset pixels, the row slides left by offset and then
        // back. Both delays count from the same start. For example, a 1200 px row in a 1000 px
        // parent gives an offset of 200: it slides to -200 from 500 to 1000 ms and returns from
        // 1500 to 2000 ms.
        val bottomTabTextParent = findViewById<LinearLayout>(R.id.bottom_tab_text_parent)
        bottomTabTextParent.viewTreeObserver.addOnPreDrawListener(object :
            ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                val absoluteWidth = bottomTabTextParent.width
                val parentWidth = (bottomTabTextParent.parent as FrameLayout).width
                val offset = absoluteWidth - parentWidth
                if (offset > 0) {
                    val startDelay = 500L
                    val enterDuration = 500L
                    val backDelay = 500L
                    val backDuration = 500L
                    val translationEnter = ObjectAnimator.ofFloat(bottomTabTextParent, View.TRANSLATION_X,
                        0F, -offset.toFloat())
                    val translationBack = ObjectAnimator.ofFloat(bottomTabTextParent, View.TRANSLATION_X,
                        -offset.toFloat(), 0F)
                    translationEnter.duration = enterDuration
                    translationEnter.startDelay = startDelay
                    translationBack.duration = backDuration
                    translationBack.startDelay = backDelay + enterDuration + startDelay
                    translationEnter.start()
                    translationBack.start()
                }
                //接收回调后切记将此回调事件移除掉，防止重复回调
                bottomTabTextParent.viewTreeObserver.removeOnPreDrawListener(this)
                // Returning true lets this frame draw.
                return true
            }
        })
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // PermissionManager handles the result before the superclass does.
        PermissionManager.get().onRequestPermissionsResult(this, requestCode, permissions, grantResults)
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    fun trackEvent(action: String) {
        // Every event from this screen is logged under the remove_writing category with an empty
        // label.
        TrackingHelper.trackEvent("remove_writing", action, "")
    }

    /**
     * 跳转 annotate pdf select 页面
     */
    private fun startPdfAnnotateSelect() {
        // The annotate selection screen receives the current watermark text, which may be empty.
        AnnotateSelectActivity.start(this, waterMarkStr)
    }
    companion object {
        private const val SAVE_INSTANCE_TOOL_FEATURE_TYPE: String = "save_instance_tool_feature_type"

        @JvmStatic
        fun create(context: Context): Intent {
            return Intent(context, MagicEraseWriteActivity::class.java)
        }
    }
}
