/*
 * Hosts the toolbox screen: a header with back, profile and camera buttons, an auto-looping
 * promotion banner, and three four-column grids of scan, convert and study features. A tap on a
 * grid cell goes through a small listener class into openFeature, which either starts the camera
 * activity with a tab-type extra, opens an import dialog, asks for login or shows an upgrade
 * dialog. The import dialog calls back into onCameraSelected or onAlbumSelected; the album path
 * then comes back through onActivityResult, MagicPresenter and handleAlbumImages. selectedFeature
 * is the state shared along these asynchronous steps, so it must be set before any dialog, gallery
 * or login screen is launched. Banners are fetched again on every onResume, and the single
 * outstanding request is disposed before a new one starts and in onDestroy.
 */
package com.obnevio.scannable.toolpage

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import app.logging.LogForest
import account3.LocationType
import intents.extras.IntentExtrasCopier
import api.auth.MarketingPromotionCardOrListReturn
import com.evernote.android.multishotcamera.AddImageCallback
import com.evernote.android.multishotcamera.MagicPresenter
import com.evernote.android.multishotcamera.PreviewInfo
import com.evernote.android.multishotcamera.R as CameraR
import com.evernote.android.multishotcamera.database.Image
import com.obnevio.gallery.bean.AlbumFile
import com.evernote.android.multishotcamera.magic.MagicCameraActivity
import com.evernote.android.multishotcamera.magic.MagicPicToPdfActivity
import com.evernote.android.multishotcamera.magic.ai.PdfAiApolloUtil
import com.evernote.android.multishotcamera.magic.crop.ToolPageCropActivity
import com.evernote.android.multishotcamera.view.ScannerUpgradeDialog
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.WebActivity
import com.evernote.ui.helper.AppHelper
import com.evernote.util.ActionBarUtils
import com.evernote.util.ServiceLocator
import com.obnevio.gallery.ui.GalleryMainActivity
import com.obnevio.library.ocr.bean.ScannerUserLevel
import com.obnevio.scannable.MagicBannerAdapter
import com.obnevio.scannable.MagicMineActivity
import com.obnevio.scannable.MagicPassCodeActivity
import com.obnevio.scannable.PromotionCallback
import com.obnevio.scannable.PromotionManager
import com.obnevio.scannable.R
import com.obnevio.scannable.TrackingHelper
import com.obnevio.widget.AutoLoopRecyclerView
import com.obnevio.widget.IndicatorView
import deeplink.DeepLinkHandler
import io.reactivex.disposables.Disposable
import scannable.access.ScannerActions
import scanner.user.ScannerUserManager

/**
 * Implements ImportSourceListener so that a ToolImportDialog created with this activity can report
 * whether the user chose the camera or the album for the feature it was opened with.
 */
class MagicToolPageActivity : EvernoteFragmentActivity(), ToolImportDialog.ImportSourceListener, View.OnClickListener {
    /**
     * Feature the user picked most recently; it outlives the dialog, gallery and login screens so
     * that getPickLimit, handleAlbumImages and the login result know what to continue with.
     */
    private var selectedFeature: ToolFeature = ToolFeature.FEATURE_SCAN
    /**
     * Set only after the gallery is launched and cleared on the first album result, so a result
     * that arrives without a pending pick is dropped.
     */
    private var pendingAlbumResult = false

    /**
     * Built lazily on first access, which is in initView, and reused by every later banner fetch
     * and by BannerIndicatorListener.
     */
    private val bannerAdapter by lazy {
        MagicBannerAdapter(
            BannerClickListener(this),
            10f
        )
    }

    /**
     * List order is grid order; with 11 entries and four columns the scan grid lays out as rows of
     * 4, 4 and 3.
     */
    private val scanFeatures: ArrayList<ToolFeature> = arrayListOf(
        ToolFeature.FEATURE_SCAN,
        ToolFeature.FEATURE_CERTIFICATE,
        ToolFeature.FEATURE_OCR,
        ToolFeature.FEATURE_ID_PHOTO,
        ToolFeature.FEATURE_FORM,
        ToolFeature.FEATURE_SIGNATURE,
        ToolFeature.FEATURE_ANNOTATION,
        ToolFeature.FEATURE_PUZZLE,
        ToolFeature.FEATURE_PRIVACY_LOCK,
        ToolFeature.FEATURE_SCAN_TRANSLATE,
        ToolFeature.FEATURE_ERASE_FILE
    )

    /**
     * An ArrayList rather than a fixed list because convertAdapter may remove FEATURE_PDF_AI from
     * it before the adapter is built.
     */
    private val convertFeatures: ArrayList<ToolFeature> = arrayListOf(
        ToolFeature.FEATURE_CONVERT_TO_PDF,
        ToolFeature.FEATURE_PDF_CONVERT_WORD,
        ToolFeature.FEATURE_PDF_CONVERT_EXCEL,
        ToolFeature.FEATURE_PDF_AI
    )

    private val studyFeatures: ArrayList<ToolFeature> = arrayListOf(
        ToolFeature.FEATURE_TRANSLATE,
        ToolFeature.FEATURE_ERASE_PAPER
    )

    private val scanAdapter by lazy {
        ToolFeaturesAdapter(scanFeatures, ScanFeatureListener(this))
    }

    override fun setStatusBarColor() {
        ActionBarUtils.setStatusBarColorAndIcons(
            this,
            ContextCompat.getColor(this, CameraR.color.white),
            true
        )
    }

    /**
     * The PDF AI check runs once, when initView first touches this adapter, so a later change in
     * PdfAiApolloUtil.showPdfAi() is not reflected until the activity is recreated; the contains
     * guard keeps the remove from running when the entry is already absent.
     */
    private val convertAdapter by lazy {
        if (!PdfAiApolloUtil.showPdfAi() && convertFeatures.contains(ToolFeature.FEATURE_PDF_AI)) {
            convertFeatures.remove(ToolFeature.FEATURE_PDF_AI)
        }
        ToolFeaturesAdapter(convertFeatures, ConvertFeatureListener(this))
    }

    private val studyAdapter by lazy {
        ToolFeaturesAdapter(studyFeatures, StudyFeatureListener(this))
    }

    private var promotionDisposable: Disposable? = null

    override fun isPinLockable(): Boolean {
        return true
    }

    companion object {

    }

    override fun getLayoutId(): Int {
        return R.layout.amsc_activity_toolpage
    }

    /**
     * The page opens without a login; features that need an account check hasActiveAccount
     * themselves in openFeature.
     */
    override fun isNeedCheckLogin(): Boolean {
        return false
    }

    /**
     * Banners are not loaded here because onResume, which always follows onCreate, fetches them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.initView()
        TrackingHelper.trackEvent("tools", "show", "")
    }

    /**
     * Every lookup uses a safe call, so a view missing from the layout skips its setup instead of
     * crashing.
     */
    private fun initView(){
        findViewById<ImageView>(R.id.amsc_tool_back)?.setOnClickListener(this)
        findViewById<ImageView>(R.id.amsc_tool_mine)?.setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.cl_camera)?.setOnClickListener(this)

        findViewById<AutoLoopRecyclerView>(R.id.amsc_ad_banner_rv)?.apply {
            val myPagerRecyclerSnapHelper = PagerSnapHelper()
            myPagerRecyclerSnapHelper.attachToRecyclerView(this)
            // Inside apply this findViewById resolves against the recycler view itself, and a View
            // returns itself when its own id matches, so these two lines configure the same view
            // as the block.
            findViewById<AutoLoopRecyclerView>(R.id.amsc_ad_banner_rv).pagerSnapHelper =
                myPagerRecyclerSnapHelper
            findViewById<AutoLoopRecyclerView>(R.id.amsc_ad_banner_rv).loopPeriod = 5L
            // A horizontal linear layout together with the PagerSnapHelper makes the banner scroll
            // one page at a time.
            layoutManager = LinearLayoutManager(
                this@MagicToolPageActivity,
                RecyclerView.HORIZONTAL,
                false
            )
            adapter = bannerAdapter
        }

        findViewById<RecyclerView>(R.id.rv_all_scan)?.apply {
            layoutManager = GridLayoutManager(this@MagicToolPageActivity, 4)
            adapter = scanAdapter
        }

        findViewById<RecyclerView>(R.id.rv_tool_convert)?.apply {
            layoutManager = GridLayoutManager(this@MagicToolPageActivity, 4)
            adapter = convertAdapter
        }

        findViewById<RecyclerView>(R.id.rv_tool_study_feature)?.apply {
            layoutManager = GridLayoutManager(this@MagicToolPageActivity, 4)
            adapter = studyAdapter
        }
    }


    /**
     * Uses the active account or the default one, so banners are requested even when no one is
     * signed in.
     */
    private fun loadBanners() {
        val account = ServiceLocator.accountManager().activeOrDefault

        // Disposing first means repeated resumes keep at most one live request and a stale
        // response cannot overwrite a newer one.
        promotionDisposable?.dispose()
        promotionDisposable = PromotionManager.fetchPromotion(
            account,
            LocationType.TOOLBOX_BANNER,
            object : PromotionCallback {
                // Single-card and hide results are left empty, so for those outcomes the banner
                // area keeps whatever visibility it already had.
                override fun onShow(promotion: MarketingPromotionCardOrListReturn) {

                }
                override fun onShowList(promotionList: List<MarketingPromotionCardOrListReturn>) {
                    try {
                        if (LogForest.isLoggable(Log.INFO, null)) {
                            LogForest.log(Log.INFO, null, null, "fetchAd showList promotionList.size:${promotionList.size}")
                        }
                        // An empty list hides the whole ad area rather than showing an empty pager
                        // and indicator.
                        if (promotionList.isEmpty()) {
                            findViewById<ConstraintLayout>(R.id.amsc_area_ad).visibility = View.GONE
                            return
                        }

                        findViewById<ConstraintLayout>(R.id.amsc_area_ad).visibility = View.VISIBLE

                        //处理列表数据
                        bannerAdapter.setData(promotionList)
                        // The indicator is cleared before its count is set so dots from an earlier
                        // fetch do not pile up on resume.
                        findViewById<IndicatorView>(R.id.amsc_ad_indicator)?.removeAllViews()
                        findViewById<IndicatorView>(R.id.amsc_ad_indicator)?.count =
                            bannerAdapter.getDataSize()
                        // Maps the looping pager's raw position onto a dot; for example
                        // mCurrentPosition 7 with 3 banners gives index 7 % 3 = 1, and a missing
                        // pager counts as position 0.
                        findViewById<IndicatorView>(R.id.amsc_ad_indicator)?.currentIndex =
                            (findViewById<AutoLoopRecyclerView>(R.id.amsc_ad_banner_rv)?.mCurrentPosition?:0) % promotionList.size
                        findViewById<AutoLoopRecyclerView>(R.id.amsc_ad_banner_rv)?.itemSelectedListener =
                            BannerIndicatorListener(this@MagicToolPageActivity)
                    } catch (e: Throwable) {
                        if (LogForest.isLoggable(Log.ERROR, null)) {
                            LogForest.log(Log.ERROR, null, null, "fetchAd showList exception :$e")
                        }
                    }
                }

                override fun onHide() {
                }
            }
        )
    }

    override fun onResume() {
        super.onResume()
        loadBanners()
    }

    override fun onDestroy() {
        // Disposed before super.onDestroy so the promotion callback cannot touch views of a
        // destroyed activity.
        promotionDisposable?.dispose()
        super.onDestroy()
    }

    /**
     * A null banner does nothing; otherwise the click is tracked and the promotion is recorded
     * under the toolbox key prefix, the account id and the banner pid before any navigation.
     */
    private fun onBannerClicked(banner: MarketingPromotionCardOrListReturn?) {
        if (banner != null) {
            TrackingHelper.trackEvent("tools", "click_banner", banner.pid.toString())
            val account = ServiceLocator.accountManager().activeOrDefault
            PromotionManager.setPromotionShown(
                "key_toolbox_banner_",
                PromotionManager.getAccountId(account),
                banner.pid,
                false
            )
            // A banner with an empty url is still tracked and recorded but opens nothing.
            if (!TextUtils.isEmpty(banner.url)) {
                // This is a local, so the activity's own intent stays the one that started this
                // screen for handleAlbumImages.
                val intent = if (DeepLinkHandler.isCommLink(banner.url)) {
                    DeepLinkHandler.getIntentForDeepLink(
                        ServiceLocator.accountManager().activeOrDefault,
                        this,
                        banner.url
                    )
                } else {
                    WebActivity.createPromoIntent(
                        this,
                        Uri.parse(banner.url),
                        null
                    )
                }
                // The deep link path can produce no intent, in which case the click ends silently.
                if (intent != null) {
                    startActivity(intent)
                }
            }
        }
    }

    /**
     * Keeps the indicator dot in step with the looping pager.
     */
    private class BannerIndicatorListener(
        private val activity: MagicToolPageActivity
    ) :
        AutoLoopRecyclerView.OnItemSelectedListener {
        override fun onItemSelected(position: Int) {
            val size = activity.bannerAdapter.getDataSize()
            // The size check avoids a modulo by zero before any banners have been set.
            if (size > 0) {
                activity.findViewById<IndicatorView>(R.id.amsc_ad_indicator)?.currentIndex = position % size
            }
        }
    }

    /**
     * Called by ToolImportDialog when the user picks the camera; the feature is stored before the
     * camera is started.
     */
    override fun onCameraSelected(feature: ToolFeature) {
        selectedFeature = feature
        ToolPageCameraActivity.startWithoutMaxCount(this, feature, false)
    }

    /**
     * selectedFeature must be assigned before getPickLimit, because the limit is derived from it:
     * 9 images for convert to PDF, otherwise 1.
     */
    override fun onAlbumSelected(feature: ToolFeature) {
        selectedFeature = feature
        val pickLimit = getPickLimit()
        GalleryMainActivity.start(this,pickLimit)
        pendingAlbumResult = true
    }

    /**
     * Only RESULT_OK results continue; a cancelled gallery or login leaves pendingAlbumResult and
     * selectedFeature as they were.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != RESULT_OK) return
        when (requestCode) {
            // album pick result
            101 -> addImagesFromAlbum(data)
            // login result for the erase features
            865 -> {
                if (selectedFeature == ToolFeature.FEATURE_ERASE_FILE ||
                    selectedFeature == ToolFeature.FEATURE_ERASE_PAPER) {
                    openFeature(selectedFeature)
                }
            }
        }
    }

    /**
     * Hands the picked album files to MagicPresenter, which converts them to Image objects and
     * reports back through AddImageCallback.
     */
    private fun addImagesFromAlbum(data: Intent?) {
        if (data == null) return
        if (!pendingAlbumResult) return
        // Cleared before processing so a second result with the same request code is ignored even
        // when this attempt fails.
        pendingAlbumResult = false
        try {
            val images = data.getParcelableArrayListExtra<AlbumFile>("EXTRA_CHECKED_IMAGES")
            if (!images.isNullOrEmpty()) {
                MagicPresenter.getInstance(application)
                    .addImageFromAlbumForIdScan(
                        images,
                        true,
                        true,
                        object : AddImageCallback {
                            override fun onSuccess(arrayList: List<Image>) {
                                handleAlbumImages(arrayList)
                            }

                        }
                    )
            }
        } catch (throwable: Throwable) {
            if (LogForest.isLoggable(Log.INFO, null)) {
                LogForest.log(Log.INFO, null, null, "toolPage addImagesFromAlbum error: $throwable")
            }
        }
    }

    /**
     * The presenter callback can arrive after the user has left, so a finishing or destroyed
     * activity ignores it.
     */
    private fun handleAlbumImages(images: List<Image>) {
        if (isFinishing || isDestroyed) return
        if (images.isNullOrEmpty()) return
        // The images go into the shared PreviewInfo store before branching, so they are stored
        // even for features that start nothing here.
        PreviewInfo.addAll(images)
        when (selectedFeature) {
            // Annotation and signature work on one image, so only the first is cropped; the crop
            // screen gets the feature and the extras this activity was started with.
            ToolFeature.FEATURE_ANNOTATION,
            ToolFeature.FEATURE_SIGNATURE -> {
                val cropIntent = ToolPageCropActivity.createIntent(this, images[0])
                cropIntent.putExtra("extra_tool_feature_type", selectedFeature)
                IntentExtrasCopier.from(this).copyExtras(intent, cropIntent)
                startActivity(cropIntent)
                overridePendingTransition(0, 0)
            }
            // Convert to PDF, the only feature with a pick limit above 1, sends its images on to
            // the PDF builder.
            ToolFeature.FEATURE_CONVERT_TO_PDF -> {
                openPicToPdf(images)
            }
            else -> {
            }
        }
    }

    /**
     * Returns without starting anything when the list is empty; the started activity receives no
     * images through its intent.
     */
    private fun openPicToPdf(images: List<Image>) {
        if (images.isEmpty()) {
            return
        }
        val intent = MagicPicToPdfActivity.create(this)
        startActivity(intent)
    }

    /**
     * Only convert to PDF allows a multi-image pick; every other feature, including the default
     * FEATURE_SCAN, picks one image.
     */
    private fun getPickLimit(): Int {
        return when (selectedFeature) {
            ToolFeature.FEATURE_CONVERT_TO_PDF -> 9
            else -> 1
        }
    }

    /**
     * Header clicks: back closes the page with a slide-out animation, the profile icon opens the
     * mine screen, and the camera card opens the document-scan tab just as FEATURE_SCAN does.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.amsc_tool_back -> {
                TrackingHelper.trackEvent("tools", "click_close", "")
                finish()
                // Called after finish so the slide-out animation applies to this page's exit.
                overridePendingTransition(0, CameraR.anim.amsc_slide_out_bottom)
            }
            R.id.amsc_tool_mine -> {
                startActivity(MagicMineActivity.launchIntent(this))
            }
            R.id.cl_camera -> {
                TrackingHelper.trackEvent("tools", "click_to_shoot", "")
                val intent = Intent(this, MagicCameraActivity::class.java).apply {
                    putExtra("extra_tab_type", "scanfile")// 默认扫描文档
                }
                startActivity(intent)
                overridePendingTransition(0, CameraR.anim.amsc_slide_out_bottom)
            }
        }
    }

    /**
     * The three listener classes below all delegate to openFeature; each grid gets its own
     * instance but tapping a cell behaves the same in every grid.
     */
    private class ScanFeatureListener(
        private val activity: MagicToolPageActivity
    ) :
        ToolFeaturesAdapter.FeatureSelectListener {
        override fun onFeatureSelected(feature: ToolFeature) {
            activity.openFeature(feature)
        }
    }

    private class ConvertFeatureListener(
        private val activity: MagicToolPageActivity
    ) :
        ToolFeaturesAdapter.FeatureSelectListener {
        override fun onFeatureSelected(feature: ToolFeature) {
            activity.openFeature(feature)
        }
    }

    private class StudyFeatureListener(
        private val activity: MagicToolPageActivity
    ) :
        ToolFeaturesAdapter.FeatureSelectListener {
        override fun onFeatureSelected(feature: ToolFeature) {
            activity.openFeature(feature)
        }
    }

    /**
     * Every branch first sends a tools tracking event; most then start MagicCameraActivity with an
     * extra_tab_type that selects the camera mode, while signature, annotation and convert to PDF
     * go through ToolImportDialog instead.
     */
    private fun openFeature(feature: ToolFeature) {
        when (feature) {
            ToolFeature.FEATURE_CERTIFICATE -> {
                TrackingHelper.trackEvent("tools", "click_certi_camera", "")
                val intent = Intent(this, MagicCameraActivity::class.java).apply {
                    putExtra("extra_tab_type", "certificate")
                }
                startActivity(intent)
                overridePendingTransition(0, CameraR.anim.amsc_slide_out_bottom)
            }
            ToolFeature.FEATURE_OCR -> {
                TrackingHelper.trackEvent("tools", "click_ocr_camera", "")
                val intent = Intent(this, MagicCameraActivity::class.java).apply {
                    putExtra("extra_tab_type", "ocr")
                }
                startActivity(intent)
                overridePendingTransition(0, CameraR.anim.amsc_slide_out_bottom)
            }
            // Translate from the study grid and scan translate from the scan grid send the same
            // tab value and differ only in their tracking event; neither overrides the transition
            // animation.
            ToolFeature.FEATURE_TRANSLATE -> {
                TrackingHelper.trackEvent("tools", "click_translate_2", "")
                val intent = Intent(this, MagicCameraActivity::class.java).apply {
                    putExtra("extra_tab_type", "translate") // 翻译
                }
                startActivity(intent)
            }
            // Passcode lock is only for paying users: no account, or an account whose level is
            // FREE, gets the upgrade dialog, and anyone else opens the passcode settings.
            ToolFeature.FEATURE_PRIVACY_LOCK -> {
                TrackingHelper.trackEvent("tools", "click_passcode_lock", "")
                if (ServiceLocator.accountManager().hasActiveAccount()) {
                    var level = ScannerUserManager.getInstance().getScannerUser()?.level
                    // A missing scanner user or level is treated as FREE, so the upgrade dialog is
                    // shown rather than the settings.
                    if (level == null) {
                        level = ScannerUserLevel.FREE.level
                    }
                    val free = level == ScannerUserLevel.FREE.level
                    // 免费用户，去订阅页面
                    if (free) {
                        TrackingHelper.trackEvent("my_page", "click_passcode_lock", "free")
                        showUpgradeDialog(
                            this,
                            "privacy_lock_frombox",
                            ScannerUpgradeDialog.UpgradeType.TOOL_PASS_CODE
                        )
                    } else {
                        TrackingHelper.trackEvent("my_page", "click_passcode_lock", "paying")
                        openPassCodeSettings()
                    }
                } else {
                    TrackingHelper.trackEvent("my_page", "click_passcode_lock", "free")
                    showUpgradeDialog(
                        this,
                        "privacy_lock_frombox",
                        ScannerUpgradeDialog.UpgradeType.TOOL_PASS_CODE
                    )
                }
            }
            // Word and Excel conversion send the same pdfconvert tab and differ only in their
            // tracking event.
            ToolFeature.FEATURE_PDF_CONVERT_WORD -> {
                TrackingHelper.trackEvent("tools", "click_to_word", "")
                val intent = Intent(this, MagicCameraActivity::class.java).apply {
                    putExtra("extra_tab_type", "pdfconvert") // 扫描pdf转换
                }
                startActivity(intent)
                overridePendingTransition(0, CameraR.anim.amsc_slide_out_bottom)
            }
            ToolFeature.FEATURE_PDF_CONVERT_EXCEL -> {
                TrackingHelper.trackEvent("tools", "click_to_excel", "")
                val intent = Intent(this, MagicCameraActivity::class.java).apply {
                    putExtra("extra_tab_type", "pdfconvert") // 扫描pdf转换
                }
                startActivity(intent)
                overridePendingTransition(0, CameraR.anim.amsc_slide_out_bottom)
            }
            ToolFeature.FEATURE_SCAN -> {
                TrackingHelper.trackEvent("tools", "click_doc_camera", "")
                val intent = Intent(this, MagicCameraActivity::class.java).apply {
                    putExtra("extra_tab_type", "scanfile")// 默认扫描文档
                }
                startActivity(intent)
                overridePendingTransition(0, CameraR.anim.amsc_slide_out_bottom)
            }
            ToolFeature.FEATURE_ID_PHOTO -> {
                TrackingHelper.trackEvent("tools", "click_id_photo_camera", "")
                val intent = Intent(this, MagicCameraActivity::class.java).apply {
                    putExtra("extra_tab_type", "identity_photo")
                }
                startActivity(intent)
                overridePendingTransition(0, CameraR.anim.amsc_slide_out_bottom)
            }
            ToolFeature.FEATURE_FORM -> {
                TrackingHelper.trackEvent("tools", "click_table", "")
                // Setting showHomeTipDialog in the shared PreviewInfo before starting the camera
                // is how this page passes the tip request on; puzzle and the erase features do the
                // same.
                PreviewInfo.showHomeTipDialog.set(true)
                val intent = Intent(this, MagicCameraActivity::class.java).apply {
                    putExtra("extra_tab_type", "picToExcel")
                }
                startActivity(intent)
            }
            ToolFeature.FEATURE_PUZZLE -> {
                TrackingHelper.trackEvent("tools", "click_collage_camera", "")
                val intent = Intent(this, MagicCameraActivity::class.java).apply {
                    putExtra("extra_tab_type", "collage")// 手动拼图
                }
                PreviewInfo.showHomeTipDialog.set(true)
                startActivity(intent)
                overridePendingTransition(0, CameraR.anim.amsc_slide_out_bottom)
            }
            // Signature requires an account and otherwise goes to login or a toast, while
            // annotation and convert to PDF open the import dialog without that check.
            ToolFeature.FEATURE_SIGNATURE -> {
                TrackingHelper.trackEvent("tools", "click_signature", "")
                if (ServiceLocator.accountManager().hasActiveAccount()){
                    ToolImportDialog(this, ToolFeature.FEATURE_SIGNATURE, this).show()
                } else {
                    AppHelper.launchLoginOrToast(this, "add_signature_frombox")
                }
            }
            ToolFeature.FEATURE_ANNOTATION -> {
                TrackingHelper.trackEvent("tools", "click_annotate", "")
                ToolImportDialog(this, ToolFeature.FEATURE_ANNOTATION, this).show()
            }
            ToolFeature.FEATURE_CONVERT_TO_PDF -> {
                TrackingHelper.trackEvent("tools", "click_to_pdf", "")
                ToolImportDialog(this, ToolFeature.FEATURE_CONVERT_TO_PDF, this).show()
            }
            ToolFeature.FEATURE_ERASE_FILE -> {
                TrackingHelper.trackEvent("tools", "click_remove_docwrite", "")
                if (ServiceLocator.accountManager().hasActiveAccount()){
                    val intent = Intent(this, MagicCameraActivity::class.java).apply {
                        putExtra("extra_tab_type", "erase_handwriting")
                    }
                    PreviewInfo.showHomeTipDialog.set(true)
                    startActivity(intent)
                    // With an account this page finishes after starting the camera, so the erase
                    // flow does not return to the toolbox.
                    finish()
                    overridePendingTransition(0, CameraR.anim.amsc_slide_out_bottom)
                } else {
                    // The feature is stored explicitly because the 865 result handler reopens
                    // whatever selectedFeature holds, and it could otherwise still hold an earlier
                    // choice.
                    selectedFeature = ToolFeature.FEATURE_ERASE_FILE
                    AppHelper.launchLoginOrToast(this,865,"click_remove_docwrite")
                }
            }
            ToolFeature.FEATURE_ERASE_PAPER -> {
                TrackingHelper.trackEvent("tools", "click_remove_paperwrite", "")
                if (ServiceLocator.accountManager().hasActiveAccount()){
                    val intent = Intent(this, MagicCameraActivity::class.java).apply {
                        putExtra("extra_tab_type", "erase_handwriting")
                    }
                    PreviewInfo.showHomeTipDialog.set(true)
                    startActivity(intent)
                    finish()
                    overridePendingTransition(0, CameraR.anim.amsc_slide_out_bottom)
                } else {
                    selectedFeature = ToolFeature.FEATURE_ERASE_PAPER
                    AppHelper.launchLoginOrToast(this,865,"click_remove_paperwrite")
                }
            }
            ToolFeature.FEATURE_SCAN_TRANSLATE -> {
                TrackingHelper.trackEvent("tools", "click_translate", "")
                val intent = Intent(this, MagicCameraActivity::class.java).apply {
                    putExtra("extra_tab_type", "translate") // 翻译
                }
                startActivity(intent)
            }
            ToolFeature.FEATURE_PDF_AI -> {
                TrackingHelper.trackEvent("tools", "click_pdf_ai", "")
                val intent = Intent(this, MagicCameraActivity::class.java).apply {
                    putExtra("extra_tab_type", "pdfAi") // ai功能
                }
                startActivity(intent)
                overridePendingTransition(0, CameraR.anim.amsc_slide_out_bottom)
            }
        }
    }

    /**
     * Builds the upgrade dialog with a listener that sends the user to payment, passing src on as
     * the purchase source.
     */
    private fun showUpgradeDialog(
        activity: Activity,
        src: String,
        type: ScannerUpgradeDialog.UpgradeType
    ) {
        val upgradeListener: ScannerUpgradeDialog.UpgradeListener = PassCodeUpgradeListener(activity, src)
        val docUpgradeDialog = ScannerUpgradeDialog(
            activity,
            type,
            upgradeListener
        )
        docUpgradeDialog.show()
    }

    /**
     * Kept as a separate class so the dialog holds only the activity and the source string.
     */
    private class PassCodeUpgradeListener(
        private val activity: Activity,
        private val source: String
    ) :
        ScannerUpgradeDialog.UpgradeListener {
        /**
         * Runs only when the user accepts the upgrade; closing the dialog opens no payment screen.
         */
        override fun upgrade() {
            ScannerActions.openPaymentWithOffer(activity, source)
        }
    }

    private fun openPassCodeSettings() {
        startActivity(Intent(this, MagicPassCodeActivity::class.java))
    }

    /**
     * Passes the adapter's click on to onBannerClicked, where tracking, the shown record and
     * navigation all happen.
     */
    private class BannerClickListener(
        private val activity: MagicToolPageActivity
    ) :
        MagicBannerAdapter.OnPromotionClickListener {
        override fun onPromotionClick(promotionResult: MarketingPromotionCardOrListReturn) {
            activity.onBannerClicked(promotionResult)
        }
    }

}
