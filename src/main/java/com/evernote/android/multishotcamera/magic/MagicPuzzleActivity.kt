/*
 * Hosts a collage editor screen that is opened through an Intent from create, builds its toolbar,
 * image and empty-state fragments, and routes bottom-bar taps to template and size dialogs,
 * blank-page insertion, watermark editing and export. Export runs through handlePuzzleExport,
 * which needs an active account and a non-free scanner level, then auditWatermarkText. That step
 * either captures the images at once, rejects the text, or first submits it for an audit behind a
 * progress dialog. launchExport then receives the produced file paths and pushes an export
 * fragment onto the back stack, and hideExportFragment pops it. The watermark text lives in
 * waterMarkStr, survives recreation through the saved-state bundle and is pushed to the image
 * fragment whenever it changes.
 */
package com.evernote.android.multishotcamera.magic

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.Keep
import androidx.annotation.StringRes
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider

import com.evernote.PrefKeys
import com.evernote.android.multishotcamera.PreviewInfo
import com.evernote.android.multishotcamera.ResultType
import com.evernote.android.multishotcamera.database.Image
import com.evernote.android.multishotcamera.magic.data.MagicPref
import com.evernote.android.multishotcamera.magic.fragment.GalleryEmptyFragment
import com.evernote.android.multishotcamera.magic.fragment.GalleryToolbarFragment
import com.evernote.android.multishotcamera.magic.image.MagicImageManager
import com.evernote.android.multishotcamera.magic.puzzle.PuzzleExportFragment
import com.evernote.android.multishotcamera.magic.puzzle.PuzzleImageFragment
import com.evernote.android.multishotcamera.magic.puzzle.PuzzleImageViewModel
import com.evernote.android.multishotcamera.magic.puzzle.PuzzleSettings
import com.evernote.android.multishotcamera.magic.puzzle.bean.PageTemplate
import com.evernote.android.multishotcamera.magic.puzzle.bean.PageViewSize
import com.evernote.android.multishotcamera.magic.puzzle.dialog.ChoosePageSizeDialog
import com.evernote.android.multishotcamera.magic.puzzle.dialog.ChoosePageTemplateDialog
import com.evernote.android.multishotcamera.magic.puzzle.dialog.PuzzleExitDialog
import com.evernote.android.multishotcamera.magic.state.LaunchState
import com.evernote.android.multishotcamera.util.AnimatorCompat
import com.evernote.android.multishotcamera.util.DialogUtils
import com.evernote.android.multishotcamera.util.UiUtil
import com.evernote.android.multishotcamera.util.ViewUtil
import com.evernote.android.multishotcamera.view.ScannerUpgradeDialog
import com.evernote.android.permission.PermissionManager
import com.evernote.util.ActionBarUtils
import com.evernote.util.ServiceLocator
import com.evernote.util.ToastUtils
import com.obnevio.library.ocr.bean.ScannerUser
import com.obnevio.library.ocr.bean.ScannerUserLevel
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.scannable.R
import com.obnevio.scannable.TrackingHelper
import scanner.user.ScannerUserManager
import scannable.access.ScannerActions
import app.logging.LogForest
import watermark.WaterMarkAuditor

/**
 * Acts as the listener for its own buttons and for both settings dialogs, so their choices come
 * back to the onUserClick overloads below.
 */
class MagicPuzzleActivity : PdfBaseActivity(),
    View.OnClickListener,
    ChoosePageTemplateDialog.OnClickListener,
    ChoosePageSizeDialog.OnClickListener {
    /**
     * Created in onCreate and used only to append blank pages when the blank-page button is
     * tapped.
     */
    private lateinit var viewModel: PuzzleImageViewModel

    /**
     * Uses the same category string as the tracking events this screen sends.
     */
    override fun getToolbarTrackCategory(): String {
        return "collage_edit"
    }

    /**
     * Nullable because on recreation it comes from a tag lookup that can return null, so every use
     * goes through a safe call.
     */
    private var puzzleImageFragment: PuzzleImageFragment? = null

    // 空状态
    private var mEmptyStateFragment: GalleryEmptyFragment? = null

    // 导出fragment
    private var mPuzzleExportFragment: PuzzleExportFragment? = null

    /**
     * Holds the dialog opened by showProgressDialog; hideProgressDialog clears it only when it
     * actually dismisses it.
     */
    private var mProgressDialog: Dialog? = null

    private lateinit var mImageManager: MagicImageManager
    /**
     * Set when the user picks upgrade in the upgrade dialog; the next ScannerUser event consumes
     * it and retries the export once.
     */
    private var autoShowExportFragment = false

    companion object {
        private const val EXTRA_MAGIC_INTENT = "EXTRA_MAGIC_INTENT"
        /**
         * On this request's result, LAUNCH_SETTINGS_CAMERA_FAILED makes the screen show a login
         * dialog.
         */
        private const val REQ_SETTINGS_CAMERA = 2405
        private const val SAVE_INSTANCE_WATER_MARK = "SAVE_INSTANCE_WATER_MARK"

        /**
         * Puts the MagicIntent parcelable under EXTRA_MAGIC_INTENT, the key onCreate reads it back
         * from.
         */
        @JvmStatic
        fun create(context: Context, magicIntent: MagicIntent): Intent {
            return Intent(context, MagicPuzzleActivity::class.java).also {
                it.putExtra(EXTRA_MAGIC_INTENT, magicIntent)
            }
        }
    }

    /**
     * Sends toolbar back clicks through onBackPressed, so they get the same exit confirmation as
     * the system back key.
     */
    override fun clickBack(activity: Activity?) {
        onBackPressed()
    }

    private var mMagicIntent: MagicIntent? = null

    /**
     * The extra, view model and image manager are set before super.onCreate runs, so the base
     * class's onCreate already sees them initialised.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        mMagicIntent = intent.getParcelableExtra(EXTRA_MAGIC_INTENT)
        viewModel = ViewModelProvider(this).get(PuzzleImageViewModel::class.java)
        mImageManager = MagicImageManager.create(application)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.amsc_activity_puzzle)
        TrackingHelper.trackEvent("collage_edit", "show", "")
        // Clears the stored watermark text each time the editor opens; on recreation waterMarkStr
        // is restored from the instance state.
        if (savedInstanceState == null) {
            MagicPref.setString(application, "WATER_MARK_CONTENT", "")
        }

        // Saved settings are loaded, then the template is reset to COL3_ROW3 on every creation,
        // while the loaded page size stays.
        PuzzleSettings.loadSettings()
        PuzzleSettings.savePageTemplate(PageTemplate.COL3_ROW3)

        // Fragments must exist before the empty check, because showEmptyState forwards to the
        // toolbar and empty-state fragments; with zero images the empty state shows without
        // animation.
        initFragment(savedInstanceState)
        initView()
        if (isEmptyState()) {
            showEmptyState(true, false)
        }
    }

    /**
     * The fullscreen layout flag lets the controls draw under the status bar, so their top margin
     * is set to its height to push them back below it.
     */
    private fun initView() {
        val amscToolbarControls = findViewById<FrameLayout>(R.id.amsc_toolbar_controls)
        val layoutParams = amscToolbarControls.layoutParams as ViewGroup.MarginLayoutParams
        layoutParams.topMargin = ViewUtil.getStatusBarHeight(resources)
        amscToolbarControls.layoutParams = layoutParams
        amscToolbarControls.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN

        findViewById<LinearLayout>(R.id.amsc_puzzle_empty_page).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.amsc_puzzle_template).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.amsc_puzzle_page_size).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.amsc_puzzle_water).setOnClickListener(this)
        findViewById<TextView>(R.id.amsc_puzzle_export_file).setOnClickListener(this)
    }

    /**
     * On a fresh start the three fragments are added in one transaction. After recreation the
     * fragment manager has already restored them, so they are looked up by id or tag instead of
     * being added twice, and the saved watermark is re-applied to the image fragment.
     */
    private fun initFragment(savedInstanceState: Bundle?) {
        if (savedInstanceState == null) {
            mToolbarFragment = GalleryToolbarFragment.create()
            puzzleImageFragment = PuzzleImageFragment.create()
            mEmptyStateFragment = GalleryEmptyFragment()
            supportFragmentManager.beginTransaction()
                .add(R.id.amsc_toolbar_fragment, mToolbarFragment!!)
                .add(R.id.amsc_image_fragment, puzzleImageFragment!!, "PuzzleImageFragment")
                .add(R.id.amsc_fl_fragment, mEmptyStateFragment!!, "GalleryEmptyStateFragment")
                .commit()
        } else {
            mToolbarFragment = supportFragmentManager.findFragmentById(R.id.amsc_toolbar_fragment) as GalleryToolbarFragment?
            puzzleImageFragment =
                supportFragmentManager.findFragmentByTag("PuzzleImageFragment") as PuzzleImageFragment?
            mEmptyStateFragment =
                supportFragmentManager.findFragmentByTag("GalleryEmptyStateFragment") as GalleryEmptyFragment?
            waterMarkStr = savedInstanceState.getString(SAVE_INSTANCE_WATER_MARK) ?: ""
            puzzleImageFragment?.setWaterMarkText(waterMarkStr)
        }
    }

    /**
     * Stores the watermark so initFragment can restore it after recreation.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(SAVE_INSTANCE_WATER_MARK, waterMarkStr)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (LogForest.isLoggable(4, null)) {
            LogForest.log(4, null, null, "magic - onActivityResult-activity requestCode = "
                    + requestCode + ", resultCode = " + resultCode + ", intent = " + data)
        }
        when (requestCode) {
            // If images remain, the result goes to both the toolbar and the image fragment; with
            // zero images the editor closes with RESULT_CANCELED through exit(false).
            854 -> {
                if (PreviewInfo.imagesCount > 0) {
                    mToolbarFragment?.onActivityResult(requestCode, resultCode, data)
                    puzzleImageFragment?.onActivityResult(requestCode, resultCode, data)
                } else {
                    exit(false)
                }
            }
            858 -> {
                puzzleImageFragment?.onActivityResult(requestCode, resultCode, data)
            }
            // This is the request code addWatermark starts with. Missing data or a missing extra
            // sets the watermark to an empty string, which auditWatermarkText treats as no
            // watermark.
            862 -> {
                waterMarkStr = data?.getStringExtra("extra_watermark") ?: ""
                puzzleImageFragment?.setWaterMarkText(waterMarkStr)
            }
            REQ_SETTINGS_CAMERA -> {
                if (resultCode == LaunchState.LAUNCH_SETTINGS_CAMERA_FAILED) {
                    DialogUtils.showLoginDialog(this, "batch_ocr")
                }
            }
            else -> {
                super.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    @RxBusSubscribe(sticky = true)
    @Keep
    fun receiveScannerUserInfo(scannerUser: ScannerUser) {
        runCatching {
            if (autoShowExportFragment) {
                autoShowExportFragment = false
                handlePuzzleExport()
            }
        }.onFailure {
            if (LogForest.isLoggable(4, null)) {
                LogForest.log(4, null, null, "magic - receiveScannerUserInfo error: $it")
            }
        }
    }

    /**
     * With an empty back stack, meaning no export fragment is showing, a confirmation dialog must
     * be accepted before exiting as cancelled; otherwise back just pops the export fragment.
     */
    override fun onBackPressed() {
        if (supportFragmentManager.backStackEntryCount <= 0) {
            PuzzleExitDialog(this, PuzzleExitDialog.ExitType.EXIT_EDIT,
                object : PuzzleExitDialog.UserClickListener {
                    override fun clickConfirm() {
                        exit(false)
                    }
                }).show()
        } else {
            super.onBackPressed()
        }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.amsc_puzzle_empty_page -> {
                // 空白页
                TrackingHelper.trackEvent("collage_edit", "click_about", "")
                viewModel.addEmptyPage()
            }
            R.id.amsc_puzzle_template -> {
                // 拼图模板
                TrackingHelper.trackEvent("collage_edit", "click_template", "")
                ChoosePageTemplateDialog(this, this).show()
            }
            R.id.amsc_puzzle_page_size -> {
                // 页面大小
                TrackingHelper.trackEvent("collage_edit", "click_size", "")
                ChoosePageSizeDialog(this, this).show()
            }
            R.id.amsc_puzzle_water -> {
                // 添加水印
                TrackingHelper.trackEvent("collage_edit", "click_privacy", "")
                addWatermark()
            }
            R.id.amsc_puzzle_export_file -> {
                // 导出
                TrackingHelper.trackEvent("collage_edit", "click_exportfile", "")
                handlePuzzleExport()
            }
            // Closing the operation guide turns its preference off, hides the overlay, restores
            // the black status bar and then chains into the template prompt, so the two guides
            // appear one after the other.
            R.id.puzzle_guide_operation_know -> {
                PrefKeys.promptPuzzleImageOperation.setValueNow(false)
                findViewById<View>(R.id.amsc_guide_puzzle_operation).visibility = View.GONE
                ActionBarUtils.setStatusBarColorAndIcons(this, resources.getColor(R.color.black), true)

                // 显示模板提示
                showPageTemplatePrompt()
            }
            R.id.puzzle_page_template_know -> {
                findViewById<View>(R.id.amsc_guide_page_template).visibility = View.GONE
                ActionBarUtils.setStatusBarColorAndIcons(this, resources.getColor(R.color.black), true)
            }
            else -> {
            }
        }
    }

    /**
     * The overlay shows as long as the preference is true, and only the guide's dismiss button
     * clears it. The left margin is 5% of the screen width: for example, 1080 px × 0.1 / 2 gives
     * 54 px.
     */
    fun showImageOperationPrompt(topMargin: Int) {
        val promptPuzzleImageOperation = PrefKeys.promptPuzzleImageOperation
        if (promptPuzzleImageOperation.value) {
            findViewById<View>(R.id.amsc_guide_puzzle_operation).visibility = View.VISIBLE
            findViewById<TextView>(R.id.puzzle_guide_operation_know).setOnClickListener(this)

            ActionBarUtils.setStatusBarColorAndIcons(this, Color.TRANSPARENT, true)

            // 调整引导视图的位置
            val params =
                findViewById<LinearLayout>(R.id.puzzle_guide_operation).layoutParams as RelativeLayout.LayoutParams
            params.leftMargin = (UiUtil.getScreenWidth(this) * 0.1f / 2).toInt()
            params.topMargin = topMargin
            findViewById<LinearLayout>(R.id.puzzle_guide_operation).layoutParams = params
        } else {
            findViewById<View>(R.id.amsc_guide_puzzle_operation).visibility = View.GONE
            ActionBarUtils.setStatusBarColorAndIcons(this, resources.getColor(R.color.black), true)
        }
    }

    /**
     * Unlike the operation guide, the preference is cleared as soon as the prompt shows, so the
     * prompt appears only once even if the user never dismisses it.
     */
    private fun showPageTemplatePrompt() {
        val promptPuzzlePageTemplate = PrefKeys.promptPuzzlePageTemplate
        if (promptPuzzlePageTemplate.value) {
            promptPuzzlePageTemplate.setValueNow(false)
            ActionBarUtils.setStatusBarColorAndIcons(this, Color.TRANSPARENT, true)
            findViewById<View>(R.id.amsc_guide_page_template).visibility = View.VISIBLE
            findViewById<TextView>(R.id.puzzle_page_template_know).setOnClickListener(this)

            // 调整气泡的位置
            val templateRect = Rect()
            findViewById<LinearLayout>(R.id.amsc_puzzle_template).getGlobalVisibleRect(templateRect)
            val params =
                findViewById<LinearLayout>(R.id.puzzle_page_template_tip).layoutParams as RelativeLayout.LayoutParams
            // Centres a 74 dp bubble over the template button. For example, with left 300, width
            // 200 and 74 dp equal to 222 px, the margin is 300 + 100 − 111 = 289.
            params.leftMargin = templateRect.left + templateRect.width() / 2 - UiUtil.dip2px(this, 74f) / 2
            findViewById<LinearLayout>(R.id.puzzle_page_template_tip).layoutParams = params
        } else {
            findViewById<View>(R.id.amsc_guide_page_template).visibility = View.GONE
            ActionBarUtils.setStatusBarColorAndIcons(this, resources.getColor(R.color.black), true)
        }
    }

    /**
     * When flag is true, the action and gallery containers become INVISIBLE, so they keep their
     * layout space, and both fragments switch to their empty look; when false, all of it reverses.
     */
    private fun showEmptyState(flag: Boolean, animation: Boolean) {
        mToolbarFragment?.showEmptyState(flag, animation)
        mEmptyStateFragment?.showEmptyState(flag, animation)
        AnimatorCompat.visibility(
            findViewById(R.id.amsc_image_actions_container),
            if (flag) View.INVISIBLE else View.VISIBLE
        )
        AnimatorCompat.visibility(
            findViewById(R.id.amsc_gallery_images_container),
            if (flag) View.INVISIBLE else View.VISIBLE
        )
    }

    /**
     * Persists the chosen template, then has the image fragment lay out its pages again.
     */
    override fun onUserClick(pageTemplate: PageTemplate) {
        if (LogForest.isLoggable(4, null)) {
            LogForest.log(4, null, null, "magic - onUserClick pageTemplate = $pageTemplate")
        }
        PuzzleSettings.savePageTemplate(pageTemplate)
        puzzleImageFragment?.resetPageTemplate()
    }

    /**
     * Persists the chosen page size, then has the image fragment resize its pages.
     */
    override fun onUserClick(pageSize: PageViewSize) {
        if (LogForest.isLoggable(4, null)) {
            LogForest.log(4, null, null, "magic - onUserClick pageSize = $pageSize")
        }
        PuzzleSettings.savePageSize(pageSize)
        puzzleImageFragment?.resetPageSize()
    }

    /**
     * Returns early when UiUtil.checkTwice reports true. Without an active account the upgrade
     * dialog shows, and a missing scanner user counts as the FREE level, which gets the same
     * dialog.
     */
    private fun handlePuzzleExport() {
        if (UiUtil.checkTwice()) {
            return
        }
        if (!ServiceLocator.accountManager().hasActiveAccount())  {
            showUpgradeDialog()
            return
        }
        val scannerUser = ScannerUserManager.getInstance().getScannerUser()
        val level = scannerUser?.level ?: ScannerUserLevel.FREE.level
        if (level == ScannerUserLevel.FREE.level) {
            // 免费用户
            showUpgradeDialog()
        } else {
            auditWatermarkText()
        }
    }

    /**
     * Choosing upgrade sets the retry flag before opening payment, so the export resumes from
     * receiveScannerUserInfo rather than from here.
     */
    private fun showUpgradeDialog() {
        val dialog = ScannerUpgradeDialog(this, ScannerUpgradeDialog.UpgradeType.EXPORT_PUZZLE,
                object : ScannerUpgradeDialog.UpgradeListener {
                    override fun upgrade() {
                        autoShowExportFragment = true
                        ScannerActions.openPaymentWithOffer(this@MagicPuzzleActivity,
                                "multi_image_stitching_export")
                    }
                })
        dialog.show()
    }

    /**
     * 导出时需要检测水印
     */
    private fun auditWatermarkText() {
        // An empty watermark skips the audit entirely. Text containing either reserved string is
        // rejected locally without a network call, and any other text is audited asynchronously.
        if (waterMarkStr.isEmpty()) {
            puzzleImageFragment?.captureRecyclerView()
        } else if (waterMarkStr.contains(getString(com.evernote.android.multishotcamera.R.string.amsc_evernote)) ||
            waterMarkStr.contains(getString(com.evernote.android.multishotcamera.R.string.amsc_scannable))) {
            showWatermarkErrorTip(com.evernote.android.multishotcamera.R.string.amsc_certificate_water_mark_error)
        } else {
            showProgressDialog()
            // Both callbacks hide the progress dialog first. A true result captures the pages, a
            // false one shows the certificate error, and onError shows a network error.
            val auditor = WaterMarkAuditor(waterMarkStr, object : WaterMarkCallback {
                override fun onSuccess(result: Boolean) {
                    hideProgressDialog()
                    if (result) {
                        puzzleImageFragment?.captureRecyclerView()
                    } else {
                        showWatermarkErrorTip(com.evernote.android.multishotcamera.R.string.amsc_certificate_water_mark_error)
                    }
                }

                override fun onError() {
                    hideProgressDialog()
                    showWatermarkErrorTip(com.evernote.android.multishotcamera.R.string.amsc_network_error)
                }
            })
            auditor.submitAudit()
        }
    }

    /**
     * Audit callbacks can arrive after the screen is closing, and showing a dialog on a finishing
     * or destroyed activity would fail, so the tip is dropped then.
     */
    private fun showWatermarkErrorTip(@StringRes strResId: Int) {
        if (isFinishing || isDestroyed) {
            return
        }
        AlertDialog.Builder(this)
            .setCancelable(true)
            .setTitle(strResId)
            .setPositiveButton(R.string.amsc_ok) { dialog, _ ->
                dialog.dismiss()
            }
            .create()
            .show()
    }

    /**
     * A null or empty list shows a long merge-failed toast and stops. Otherwise the fragment is
     * added to the back stack so that back pops it, and commitAllowingStateLoss lets the commit go
     * through even after the state has been saved, at the cost of the transaction not being
     * restored.
     */
    fun launchExport(files: ArrayList<String>?) {
        if (files.isNullOrEmpty()) {
            ToastUtils.makeToast(com.evernote.android.multishotcamera.R.string.amsc_merge_file_failed, Toast.LENGTH_LONG).show()
            return
        }
        mPuzzleExportFragment = PuzzleExportFragment.newInstance(files)
        supportFragmentManager.beginTransaction()
            .add(R.id.magic_offer_fragment, mPuzzleExportFragment!!, "PuzzleExportFragment")
            .addToBackStack("PuzzleExportFragment")
            .commitAllowingStateLoss()
    }

    /**
     * mPuzzleExportFragment is set only by launchExport, so the inclusive pop by name is skipped
     * while it is null.
     */
    fun hideExportFragment() {
        mPuzzleExportFragment?.let {
            supportFragmentManager.popBackStack("PuzzleExportFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE)
        }
    }

    /**
     * Reads the shared PreviewInfo count, so the answer reflects images added or removed outside
     * this activity.
     */
    fun isEmptyState(): Boolean {
        return PreviewInfo.imagesCount == 0
    }

    @JvmOverloads
    fun exit(shouldShowInterstitial: Boolean, shouldShowRateDialog: Boolean = false, resultIntent: MagicBusinessCardResultIntent? = null) {
        val intent = GalleryResultIntent.create(shouldShowRateDialog, resultIntent, ResultType.DEFAULT)
        setResult(if (shouldShowInterstitial) Activity.RESULT_OK else Activity.RESULT_CANCELED, intent.createIntent())
        finish()
    }

    /**
     * Request code 862 is the code onActivityResult matches to read the new watermark text.
     */
    private fun addWatermark() {
        val intent = MagicWaterMarkActivity.getIntent(this, false, false)
        startActivityForResult(intent, 862)
    }

    fun getImageList(): ArrayList<Image>? {
        return puzzleImageFragment?.getImageList()
    }

    /**
     * An empty string means no watermark; the value is set from the watermark screen's result or
     * from the saved state.
     */
    private var waterMarkStr = ""

    /**
     * Hands the result to PermissionManager before the default handling so that its pending
     * requests get their callbacks.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        PermissionManager.get().onRequestPermissionsResult(this, requestCode, permissions, grantResults)
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Unlike the initial empty state shown in onCreate, this one animates, since it follows a user
     * action.
     */
    fun onImagesCleared() {
        showEmptyState(true, true)
    }

    /**
     * Each call builds a new dialog through the progressDialog getter and shows it on the UI
     * thread, because audit callbacks may not run there.
     */
    private fun showProgressDialog() {
        if (!isFinishing && !isDestroyed) {
            runOnUiThread {
                mProgressDialog = progressDialog
                mProgressDialog?.show()
            }
        }
    }

    /**
     * The reference is dropped only after a dismiss, so a dialog that is not showing stays held.
     */
    private fun hideProgressDialog() {
        mProgressDialog?.let {
            if (it.isShowing) {
                it.dismiss()
                mProgressDialog = null
            }
        }
    }

    /**
     * Builds an indeterminate dialog that cannot be cancelled by touch or back, so only the audit
     * callbacks can close it.
     */
    private val progressDialog: ProgressDialog
        get() {
            val progressDialog = ProgressDialog(this)
            progressDialog.isIndeterminate = true
            progressDialog.setCanceledOnTouchOutside(false)
            progressDialog.setMessage(getString(com.evernote.android.multishotcamera.R.string.amsc_processing))
            progressDialog.setCancelable(false)
            return progressDialog
        }
}
