/*
 * Hosts two tabbed lists in one container: PDFs waiting for conversion and converted results. It
 * switches tabs by showing one fragment and hiding the other. PDFs come in through the system file
 * picker, which needs storage permission, or through a WeChat mini program launch. Picked URIs go
 * to ConvertPresenter, whose callback either refreshes the PDF list or warns about oversized
 * files. The importFromWechat flag ties the mini program launch to the later onNewIntent that
 * reloads the list. The shared presenter instance is disposed when an import is cancelled and when
 * the activity is destroyed.
 */
package com.evernote.android.multishotcamera.magic.towrod

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.util.Pair
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup

import androidx.core.content.ContextCompat

import com.evernote.PrefKeys
import com.evernote.android.multishotcamera.database.Convert
import com.evernote.android.multishotcamera.magic.share.ShareUtil
import com.evernote.android.multishotcamera.magic.towrod.dialog.ImportPdfDialog
import com.evernote.android.multishotcamera.magic.towrod.dialog.ImportingDialog
import com.evernote.android.multishotcamera.magic.towrod.dialog.PdfExceedMaxSizeDialog
import com.evernote.android.permission.Permission
import com.evernote.android.permission.PermissionManager
import com.evernote.messages.PermissionExplanationActivity
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.helper.AppHelper
import com.evernote.util.ActionBarUtils
import com.evernote.util.IntentUriUtil
import com.evernote.util.ServiceLocator
import com.evernote.util.ToastUtils
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.obnevio.scannable.R
import com.obnevio.scannable.TrackingHelper
import com.obnevio.scannable.wxapi.WechatApiHolder
import app.logging.LogForest
import com.evernote.android.multishotcamera.R as MultiShotR

import java.util.ArrayList

/**
 * pdf转word列表页面
 */
class ConvertHistoryActivity : EvernoteFragmentActivity(), ImportPdfDialog.OnClickListener {

    companion object {
        const val REQUEST_CODE_ATTACH = 102
        /**
         * Tab indices carried in the PDF_INDEX_KEY extra. checkIndex maps 0 to the PDF tab and 1
         * to the converted tab, and any other value selects nothing.
         */
        const val PDF_INDEX = 0
        const val CONVERTED_INDEX = 1
        const val PDF_INDEX_KEY = "pdf_convert_index"

        @JvmOverloads
        fun start(context: Context?, index: Int = PDF_INDEX) {
            context ?: return
            val intent = Intent(context, ConvertHistoryActivity::class.java)
            intent.putExtra(PDF_INDEX_KEY, index)
            context.startActivity(intent)
        }
    }

    private var mImportPdfDialog: ImportPdfDialog? = null
    private var mImportingDialog: ImportingDialog? = null
    /**
     * After recreation, initFragment restores these from the fragment manager by tag, so the show
     * methods reuse the attached instances instead of building new ones.
     */
    private var pdfListFragment: PdfListFragment? = null
    private var convertedListFragment: ConvertedListFragment? = null

    /**
     * Set after a mini program request is sent. onNewIntent consumes it once to switch to the PDF
     * tab and reload its data.
     */
    private var importFromWechat: Boolean = false

    /**
     * Cancelling the importing dialog disposes the shared presenter instance, not anything held by
     * this activity.
     */
    private val mCancelListener = object : ImportingDialog.OnCancelListener {
        override fun onCancelClick() {
            ConvertPresenter.instance.dispose()
        }
    }

    /**
     * Requires a signed-in account and an installed WeChat client, and otherwise returns after a
     * login prompt or a toast. The mini program path carries the active account's userId as a
     * query parameter, so userID 42 gives pages/upload/upload?userID=42.
     */
    private fun jumpToWXImport() {
        TrackingHelper.trackEvent("pdf_format_conv", "click_file_weixin", "list")
        if (!ServiceLocator.accountManager().hasActiveAccount()) {
            TrackingHelper.trackEvent(
                "scannable",
                "click_signin_save_to_YXBJ",
                "yx-scannable-savesuccessful"
            )
            AppHelper.launchLoginOrToast(this@ConvertHistoryActivity, "save_to_yxbj")
            return
        }
        if (!WechatApiHolder.isWechatInstalled(WechatApiHolder.getApi(), application)) {
            ToastUtils.showLong(R.string.scan_wechat_exception_text)
            return
        }
        val zhCode = "MINI_PROGRAM_USER_NAME"
        val path = "pages/upload/upload?userID=${
            ServiceLocator.accountManager().activeOrDefault.getAccountInfo().userId
        }"
        val request = WXLaunchMiniProgram.Req().apply {
            userName = zhCode
            this.path = path
            miniprogramType = ShareUtil.miniProgramType()
        }
        WechatApiHolder.getApi().sendReq(request)
        // Set only after sendReq. A missing login or client therefore leaves it false, and a later
        // onNewIntent does no refresh.
        importFromWechat = true
    }

    /**
     * Without storage permission this only requests it and returns. onRequestPermissionsResult
     * calls attachFile again on GRANTED, so the picker then opens without a second tap.
     */
    private fun attachFile() {
        TrackingHelper.trackEvent("pdf_format_conv", "click_file_phone", "list")
        if (!(PermissionManager.get().hasPermission(Permission.STORAGE))) {
            PermissionManager.get()
                .requestPermissionAsyncInActivity(Permission.STORAGE, this)
            return
        }
        val intent = getAttachFileIntent().let {
            Intent.createChooser(it, resources.getString(R.string.select_a_file_from))
        }
        // Any exception from starting the picker is logged at INFO and otherwise swallowed, so the
        // user sees no error.
        try {
            startActivityForResult(intent, REQUEST_CODE_ATTACH)
        } catch (ex: Exception) {
            val forest = LogForest
            if (forest.isLoggable(Log.INFO, null)) {
                forest.log(Log.INFO, null, null, "attachFile exception: $ex")
            }
        }
    }

    /**
     * Callbacks from ImportPdfDialog, one per import source, each delegating to its private
     * handler.
     */
    override fun importFromPhone() {
        attachFile()
    }

    override fun importFromWechat() {
        jumpToWXImport()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // States other than the three handled here fall into the empty else branch and are
        // ignored.
        when (PermissionManager.get().resolveResult(Permission.STORAGE, permissions, grantResults)) {
            PermissionManager.PermissionState.GRANTED -> {
                attachFile()
            }
            PermissionManager.PermissionState.EXPLAIN -> {
                PermissionExplanationActivity.launchFromActivity(
                    this,
                    PermissionExplanationActivity.Explanation.STORAGE_REQUIRED
                )
            }
            PermissionManager.PermissionState.DENIED -> {
                PermissionExplanationActivity.launchFromActivity(
                    this,
                    PermissionExplanationActivity.Explanation.STORAGE_REQUIRED_DENIED
                )
            }
            else -> {
            }
        }
    }

    /**
     * Asks for openable PDF documents and allows multiple selection, so one result can carry
     * several files.
     */
    private fun getAttachFileIntent(): Intent {
        return Intent(Intent.ACTION_GET_CONTENT).apply {
            putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
            addCategory(Intent.CATEGORY_OPENABLE)
            type = "application/pdf"
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        val forest = LogForest
        if (forest.isLoggable(Log.INFO, null)) {
            forest.log(Log.INFO, null, null, "onActivityResult requestCode = $requestCode, resultCode = $resultCode, intent = $intent")
        }
        // Results other than RESULT_OK return before super.onActivityResult, so super's handling
        // is skipped for them as well.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        super.onActivityResult(requestCode, resultCode, intent)

        when (requestCode) {
            REQUEST_CODE_ATTACH -> {
                if (intent != null) {
                    addAttachmentsFromIntent(intent)
                }
            }
        }
    }

    /**
     * initFragment runs before showPdfListFragment so a recreated activity reuses its restored
     * fragments. initView installs the tab listener before any tab is checked, so checkIndex can
     * then switch tabs through that listener.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.amsc_activity_convert_history)
        initFragment(savedInstanceState)
        initView()
        showPdfListFragment()
        findViewById<ImageView>(R.id.amsc_import_pdf_file)?.setOnClickListener {
            trackEvent("click_addpdf_add", "")
            showImportPdfDialog()
        }
        // Checking the converted button fires the RadioGroup listener, which runs
        // showConvertedListFragment and its login check.
        intent?.extras?.let {
            if (it.containsKey(PDF_INDEX_KEY)) {
                checkIndex(it.getInt(PDF_INDEX_KEY, PDF_INDEX))
            }
        }
        showNewUserPrompt()
        trackEvent("show_list", "pdf/conv")
    }

    /**
     * Every touch hides the first-run prompt and the list fragment's convert-button prompt before
     * normal dispatch, so both disappear on the first interaction.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        findViewById<LinearLayout>(R.id.amsc_add_pdf_prompt_container)?.visibility = View.GONE
        pdfListFragment?.hideConvertButtonPrompt()
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Runs when this instance receives a new launch intent, including the return from the mini
     * program. The tab extra is applied first; then a pending WeChat import forces the PDF tab and
     * reloads it.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent?.extras?.let {
            if (it.containsKey(PDF_INDEX_KEY)) {
                checkIndex(it.getInt(PDF_INDEX_KEY, CONVERTED_INDEX))
            }
        }
        if (importFromWechat) {
            importFromWechat = false
            showPdfListFragment()
            pdfListFragment?.refreshDataList()
        }
    }

    /**
     * Dialogs are dismissed before super so their windows are not leaked, and the shared presenter
     * is disposed.
     */
    override fun onDestroy() {
        hideImportingDialog()
        hideImportPdfDialog()
        ConvertPresenter.instance.dispose()
        super.onDestroy()
    }

    override fun setStatusBarColor() {
        ActionBarUtils.setStatusBarColorAndIcons(
            this,
            ContextCompat.getColor(this, R.color.status_bar_background_color),
            true
        )
    }

    /**
     * Login is not enforced on entry. In this class, the converted tab and the WeChat import are
     * the paths that ask for an account.
     */
    override fun isNeedCheckLogin(): Boolean {
        return false
    }

    override fun isPinLockable(): Boolean = true

    /**
     * Runs only on recreation; on a fresh start the show methods create the fragments lazily. A
     * tag that finds nothing, or a fragment of another type, leaves the field null.
     */
    private fun initFragment(savedInstanceState: Bundle?) {
        savedInstanceState ?: return

        val fragmentManager = supportFragmentManager
        pdfListFragment = fragmentManager.findFragmentByTag("PdfListFragment")
                as? PdfListFragment?
        convertedListFragment = fragmentManager.findFragmentByTag("ConvertedListFragment")
                as? ConvertedListFragment?
    }

    private fun initView() {
        findViewById<ImageView>(R.id.amsc_convert_history_back)?.setOnClickListener {
            exit()
        }

        // Checked-change events come from taps and from programmatic isChecked or check calls.
        // Every tab switch, including those from checkIndex, therefore passes through here.
        findViewById<RadioGroup>(R.id.convert_indicator)?.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.amsc_convert -> {
                    trackEvent("click_tab", "pdf")
                    showPdfListFragment()
                }
                R.id.amsc_converted -> {
                    trackEvent("click_tab", "conv")
                    showConvertedListFragment()
                }
            }
        }
    }

    private fun checkIndex(index: Int) {
        when (index) {
            PDF_INDEX -> findViewById<RadioButton>(R.id.amsc_convert)?.isChecked = true
            CONVERTED_INDEX -> findViewById<RadioButton>(R.id.amsc_converted)?.isChecked = true
        }
    }

    /**
     * The exit animation is set right after finish so the screen slides out downward.
     */
    private fun exit() {
        finish()
        overridePendingTransition(0, MultiShotR.anim.amsc_slide_out_bottom)
    }

    /**
     * The add is guarded both by isAdded and by a tag lookup, so a fragment the manager already
     * holds is not added twice. commitAllowingStateLoss lets this run from callbacks after state
     * is saved. executePendingTransactions applies the change at once, so a following
     * refreshDataList reaches an attached fragment.
     */
    private fun showPdfListFragment() {
        findViewById<RadioButton>(R.id.amsc_convert)?.isChecked = true
        if (pdfListFragment == null) {
            pdfListFragment = PdfListFragment()
        }
        val fragmentManager = supportFragmentManager
        val fragmentTransition = fragmentManager.beginTransaction()
        if (pdfListFragment?.isAdded == false &&
            fragmentManager.findFragmentByTag(
                "PdfListFragment"
            ) == null
        ) {
            fragmentTransition.add(R.id.amsc_pdf_fragment_container, pdfListFragment!!, "PdfListFragment")
        }
        pdfListFragment?.let { fragmentTransition.show(it) }
        convertedListFragment?.let { fragmentTransition.hide(it) }
        fragmentTransition.commitAllowingStateLoss()
        fragmentManager.executePendingTransactions()
    }

    /**
     * Without an account, the selection is moved back to the PDF tab before the login prompt. That
     * check fires the listener again, which shows the PDF list.
     */
    private fun showConvertedListFragment() {
        if (!ServiceLocator.accountManager().hasActiveAccount()) {
            TrackingHelper.trackEvent(
                "scannable",
                "click_signin_save_to_YXBJ",
                "yx-scannable-savesuccessful"
            )
            findViewById<RadioGroup>(R.id.convert_indicator)?.check(R.id.amsc_convert)
            AppHelper.launchLoginOrToast(this@ConvertHistoryActivity, "save_to_yxbj")
        } else {
            findViewById<RadioButton>(R.id.amsc_converted)?.isChecked = true
            if (convertedListFragment == null) {
                convertedListFragment = ConvertedListFragment()
            }

            val fragmentManager = supportFragmentManager
            val fragmentTransition = fragmentManager.beginTransaction()
            if (convertedListFragment?.isAdded == false &&
                fragmentManager.findFragmentByTag(
                    "ConvertedListFragment"
                ) == null
            ) {
                fragmentTransition.add(R.id.amsc_pdf_fragment_container, convertedListFragment!!, "ConvertedListFragment")
            }
            convertedListFragment?.let { fragmentTransition.show(it) }
            pdfListFragment?.let { fragmentTransition.hide(it) }
            fragmentTransition.commitAllowingStateLoss()
            fragmentManager.executePendingTransactions()
        }
    }

    /**
     * All shared URIs go to the presenter in one call. If the callback pair's second list has any
     * entry, PdfExceedMaxSizeDialog is shown instead of a refresh; otherwise the PDF tab is shown
     * and reloaded. The importing dialog is hidden before the finishing check, so it is dismissed
     * even while the activity closes.
     */
    private fun addAttachmentsFromIntent(intent: Intent?) {
        intent ?: return
        val shareUriList = IntentUriUtil.getShareUrisWithMimes(intent) as ArrayList<IntentUriUtil.SharedItem>
        if (shareUriList.isEmpty()) {
            return
        }
        showImportingDialog()
        ConvertPresenter.instance.addConvertFromAttachment(
            shareUriList,
            object : ConvertPresenter.AddConvertCallback {
                override fun onSuccess(result: Pair<ArrayList<Convert>, ArrayList<Convert>>) {
                    val forest = LogForest
                    if (forest.isLoggable(Log.INFO, null)) {
                        forest.log(Log.INFO, null, null, "addAttachments success converts = ${result.first}")
                    }
                    hideImportingDialog()
                    if (isFinishing || isDestroyed) {
                        return
                    }
                    if (result.second.size > 0) {
                        PdfExceedMaxSizeDialog(
                            this@ConvertHistoryActivity, PdfExceedMaxSizeDialog.Type.IMPORT
                        ).show()
                    } else {
                        showPdfListFragment()
                        pdfListFragment?.refreshDataList()
                    }
                }
            })
    }

    /**
     * Created once and reused while the reference exists. hideImportingDialog clears the reference
     * after dismissing, so the next import builds a new dialog.
     */
    private fun showImportingDialog() {
        if (isFinishing || isDestroyed) {
            return
        }
        if (mImportingDialog == null) {
            mImportingDialog = ImportingDialog(this, mCancelListener)
        }
        mImportingDialog?.show()
    }

    private fun hideImportingDialog() {
        mImportingDialog?.let {
            if (it.isShowing) {
                it.dismiss()
                mImportingDialog = null
            }
        }
    }

    private fun showImportPdfDialog() {
        if (isFinishing || isDestroyed) {
            return
        }
        // A new import dialog is built on every tap, replacing the previous reference.
        mImportPdfDialog = ImportPdfDialog(this, this)
        mImportPdfDialog?.show()
    }

    private fun hideImportPdfDialog() {
        mImportPdfDialog?.let {
            if (it.isShowing) {
                it.dismiss()
                mImportPdfDialog = null
            }
        }
    }

    /**
     * The preference is cleared as soon as the prompt is shown, so the prompt appears on the first
     * launch where the value is true and not again unless it is set back.
     */
    private fun showNewUserPrompt() {
        val value = PrefKeys.promptPdfConvertImportPdf.value
        if (value) {
            PrefKeys.promptPdfConvertImportPdf.setValueNow(false)
            findViewById<LinearLayout>(R.id.amsc_add_pdf_prompt_container)?.visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.amsc_add_pdf_prompt_container)?.setOnClickListener {
                findViewById<LinearLayout>(R.id.amsc_add_pdf_prompt_container)?.visibility = View.GONE
            }
        } else {
            findViewById<LinearLayout>(R.id.amsc_add_pdf_prompt_container)?.visibility = View.GONE
        }
    }

    /**
     * All events from this screen share the pdf_conv_list category; only the action and label
     * vary.
     */
    private fun trackEvent(action: String, label: String) {
        TrackingHelper.trackEvent("pdf_conv_list", action, label)
    }
}
