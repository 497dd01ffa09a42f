/*
 * Shows OCR-recognized text in an editable field, sends it to TranslateOcrViewModel for
 * translation into the selected target language, and shows the result in a scrolling text view as
 * it arrives. The companion startActivity packs the extras. onCreate reads them back, or reads
 * saved state after recreation, and then builds the view, subscribes to the view model and starts
 * the first translation. While a translation runs, the edit field and action buttons are disabled;
 * a finished result or an error status enables them again. The finish button can first add the
 * image to recent items through MagicPresenter, and the back button removes image files that are
 * not stored in the database before exiting.
 */
package com.evernote.android.multishotcamera.magic.translateocr

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.Log
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.evernote.Evernote
import com.evernote.android.multishotcamera.MagicPresenter
import com.evernote.android.multishotcamera.PreviewInfo
import com.evernote.android.multishotcamera.database.Image
import com.evernote.android.multishotcamera.http.MagicDatabase
import com.evernote.android.multishotcamera.magic.MagicCameraActivity
import com.evernote.android.multishotcamera.magic.ai.bean.AiParseRespStatus
import com.evernote.android.multishotcamera.magic.share.MagicShareListener
import com.evernote.android.multishotcamera.magic.share.ShareChannelDialogFragment
import com.evernote.android.multishotcamera.magic.translateocr.http.TranslateResult
import com.evernote.android.multishotcamera.util.MagicFileHelper
import com.evernote.android.multishotcamera.view.FileType
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.helper.AppHelper
import com.evernote.util.ActionBarUtils
import com.evernote.util.ToastUtils
import com.obnevio.scannable.R
import com.obnevio.scannable.TrackingHelper
import io.reactivex.disposables.CompositeDisposable
import kotlinx.android.synthetic.main.scanner_activity_translate_ocr.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.logging.LogForest
import com.evernote.android.arch.rx.scheduler.Schedulers as RxSchedulers
import scanner.api.ScannerApi
import app.ocr.util.ImageUtils

class TranslateOcrResultActivity : EvernoteFragmentActivity(), View.OnClickListener,
    MagicShareListener {

    companion object {

        /**
         * Intent extra keys, read in onCreate only when there is no saved state; the SAVED_ keys
         * below hold the same values across activity recreation.
         */
        private const val EXTRA_TRANSLATE_TEXT = "extra_translate_text"

        private const val EXTRA_TRANSLATE_IMAGE = "extra_translate_image"

        private const val EXTRA_NEED_ADD_TO_RECENT = "extra_need_add_to_recent"

        private const val EXTRA_NEED_BACK_MAIN = "extra_need_back_main"

        /**
         * One limit applied in three places: truncation in startActivity, the InputFilter on the
         * edit field, and the "n/1000" counter.
         */
        private const val MAX_INPUT_LENGTH = 1000

        private const val SAVED_EXTRA_TRANSLATE_TEXT = "saved_extra_translate_text"

        private const val SAVED_EXTRA_TRANSLATE_IMAGE = "saved_extra_translate_image"

        private const val SAVED_EXTRA_NEED_ADD_TO_RECENT = "saved_extra_need_add_to_recent"

        private const val SAVED_EXTRA_IS_ADDED_TO_RECENT = "saved_extra_is_added_to_recent"

        private const val SAVED_EXTRA_NEED_BACK_MAIN = "saved_need_back_main"

        /**
         * Launches this screen; translateText is cut to MAX_INPUT_LENGTH before it goes into the
         * Intent, so the edit field never receives more than the filter allows.
         */
        fun startActivity(
            context: Context,
            translateText: String,
            image: Image? = null,
            needAddToRecent: Boolean = true,
            needBackToMain: Boolean = true
        ) {
            // Example: a 1500-character OCR result keeps characters 0..999 (UTF-16 units); a
            // 300-character text passes unchanged.
            val translateText2 = if (translateText.length > MAX_INPUT_LENGTH) {
                translateText.substring(0, MAX_INPUT_LENGTH)
            } else {
                translateText
            }
            val intent = Intent(context, TranslateOcrResultActivity::class.java)
            intent.putExtra(EXTRA_TRANSLATE_TEXT, translateText2)
            intent.putExtra(EXTRA_TRANSLATE_IMAGE, image)
            intent.putExtra(EXTRA_NEED_ADD_TO_RECENT, needAddToRecent)
            intent.putExtra(EXTRA_NEED_BACK_MAIN, needBackToMain)
            context.startActivity(intent)
        }
    }

    /**
     * When null, deleteAndExit just finishes and addTranslateOcrToRecent calls its callback
     * without saving anything.
     */
    private var mImage: Image? = null

    /**
     * Set only in the success callback of addTranslateOcrToRecent and saved in
     * onSaveInstanceState, so sharing and then tapping finish, or rotating the screen, does not
     * add the same item twice.
     */
    private var isAddedToRecent = false// 是否已经添加到最近使用

    /**
     * Holds the Rx subscriptions from addTranslateOcrToRecent; onDestroy disposes it, so a save
     * still in progress at that point never calls its onDone.
     */
    private val mCompositeDisposable: CompositeDisposable = CompositeDisposable()

    private var viewModel: TranslateOcrViewModel ?= null

    /**
     * Kept in step with the edit field by the TextWatcher in initView; before initView runs it
     * holds the text from the intent or saved state.
     */
    private var originText = ""

    private var needAddToRecent = true// 是否需要添加到最近使用

    /**
     * Chooses what back() does: true goes to MagicCameraActivity with CLEAR_TOP, false just
     * finishes.
     */
    private var needBackToMain = true// 是否需要回到主界面

    override fun getLayoutId(): Int {
        return R.layout.scanner_activity_translate_ocr
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // ViewModelProvider returns the same view model across configuration changes, so LiveData
        // values outlive the activity instance.
        viewModel = ViewModelProvider(this).get(TranslateOcrViewModel::class.java)
        if (savedInstanceState != null) {
            originText = savedInstanceState.getString(SAVED_EXTRA_TRANSLATE_TEXT) ?: ""
            mImage = savedInstanceState.getParcelable(SAVED_EXTRA_TRANSLATE_IMAGE)
            needAddToRecent = savedInstanceState.getBoolean(SAVED_EXTRA_NEED_ADD_TO_RECENT, true)
            isAddedToRecent = savedInstanceState.getBoolean(SAVED_EXTRA_IS_ADDED_TO_RECENT, false)
            // On restore, a missing key falls back to false here, while the intent path below
            // falls back to true.
            needBackToMain = savedInstanceState.getBoolean(SAVED_EXTRA_NEED_BACK_MAIN, false)
        }else {
            originText = intent?.getStringExtra(EXTRA_TRANSLATE_TEXT) ?: ""
            mImage = intent?.getParcelableExtra(EXTRA_TRANSLATE_IMAGE)
            needAddToRecent = intent?.getBooleanExtra(
                EXTRA_NEED_ADD_TO_RECENT, true
            ) ?: true
            needBackToMain = intent?.getBooleanExtra(
                EXTRA_NEED_BACK_MAIN, true
            ) ?: true
            // A fresh launch has not saved anything to recent yet.
            isAddedToRecent = false
        }
        if (LogForest.isLoggable(Log.INFO, null)) {
            LogForest.log(Log.INFO, null, null, "TranslateOcrResultActivity needAddToRecent:$needAddToRecent mImage:$mImage")
        }
        // Order matters: initView puts originText into et_origin_text, and startTranslate (through
        // initData) reads the text from that field, so starting the translation earlier would send
        // an empty string.
        initView()
        initObserve()
        initData()
        trackEvent("show")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stores the field's current text, including any user edits, so recreation restores what
        // is on screen.
        outState.putString(SAVED_EXTRA_TRANSLATE_TEXT, et_origin_text?.text.toString())
        outState.putParcelable(SAVED_EXTRA_TRANSLATE_IMAGE, mImage)
        outState.putBoolean(SAVED_EXTRA_NEED_ADD_TO_RECENT, needAddToRecent)
        outState.putBoolean(SAVED_EXTRA_IS_ADDED_TO_RECENT, isAddedToRecent)
        outState.putBoolean(SAVED_EXTRA_NEED_BACK_MAIN, needBackToMain)
    }

    private fun getTrackCategory(): String {
        return "translate_detail"
    }

    override fun getShareTrackCategory(): String {
        return "translate_share"
    }

    override fun isPinLockable(): Boolean {
        return true
    }

    private fun initObserve() {
        // Error statuses from the view model end up here, which hides the loader and enables the
        // UI again.
        viewModel?.aiParseQuota?.observe(this) {
            handleRespStatus(it)
        }
        // May emit more than once per translation; each emission replaces the whole text, and the
        // scroll is posted so it runs after the new text has been laid out.
        viewModel?.translateResult?.observe(this) {
            tv_translate_content?.text = it.resultContent
            scroll_view_translate?.post {
                scroll_view_translate?.fullScroll(View.FOCUS_DOWN)
            }
            // Only the final emission hides the loader and enables editing; partial ones keep the
            // UI locked.
            if (it.isFinish) {
                dismissProgressDialog()
                updateEditTextState(true)
            }
        }
    }

    /**
     * Called by the share flow; the isAddedToRecent guard inside prevents a duplicate when finish
     * is tapped later.
     */
    override fun shareSuccessAction() {
        //分享成功后添加到最近使用
        addTranslateOcrToRecent()
    }

    private fun initView() {
        translate_menu?.setMenuBg(null)
        translate_menu?.setInnerBg(
            ContextCompat.getDrawable(
                this,
                R.drawable.se_cameraui_language_bg
            )
        )
        translate_menu?.setMainColor(ContextCompat.getColor(this, R.color.c5))
        translate_menu?.setSourceEnable(false)
        translate_menu?.setTrackCategory(getTrackCategory())

        // Caps typing and pasting at MAX_INPUT_LENGTH, matching the truncation in startActivity.
        et_origin_text?.filters = arrayOf(InputFilter.LengthFilter(MAX_INPUT_LENGTH))
        et_origin_text?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

            @SuppressLint("SetTextI18n")
            override fun afterTextChanged(s: Editable?) {
                // Example: 1000 characters gives "1000/1000" and switches to the ev_cood color;
                // 999 or fewer uses gray_44.
                tv_translate_origin_num?.text = "${(s.toString()).length}/$MAX_INPUT_LENGTH"
                originText = s.toString()
                if (s.toString().length >= MAX_INPUT_LENGTH) {
                    tv_translate_origin_num?.setTextColor(
                        ContextCompat.getColor(
                            this@TranslateOcrResultActivity,
                            R.color.ev_cood
                        )
                    )
                } else {
                    tv_translate_origin_num?.setTextColor(
                        ContextCompat.getColor(
                            this@TranslateOcrResultActivity,
                            R.color.gray_44
                        )
                    )
                }
            }
        })
        // setText fires afterTextChanged, which sets the counter text and color for the initial
        // text.
        et_origin_text?.setText(originText)
        // Places the cursor after the last character.
        et_origin_text?.setSelection(originText.length)

        trackEvent("show_ocr")

        amsc_translate_again?.setOnClickListener(this)
        amsc_translate_back_img?.setOnClickListener(this)
        amsc_copy_text?.setOnClickListener(this)
        amsc_translate_export?.setOnClickListener(this)
        tv_translate_finish?.setOnClickListener(this)
    }

    private fun initData() {
        startTranslate()
    }

    /**
     * Not a dialog: it shows the LoadingTextView in the layout. Exceptions are printed and
     * swallowed so a missing view cannot crash the activity.
     */
    private fun showProgressDialog() {
        try {
            val loadingTextView: LoadingTextView? = this.findViewById(R.id.tv_translate_loading)
            loadingTextView?.setLoadingContent(getString(com.evernote.android.multishotcamera.R.string.amsc_translate_ocr_translate_loading))
            loadingTextView?.visibility = View.VISIBLE
        }catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Counterpart of showProgressDialog; failures are only logged.
     */
    private fun dismissProgressDialog() {
        runCatching {
            this.findViewById<LoadingTextView>(R.id.tv_translate_loading)?.visibility = View.GONE
        }.onFailure {
            if (LogForest.isLoggable(Log.ERROR, null)) {
                LogForest.log(Log.ERROR, null, null, "dismissProgressDialog exception :$it")
            }
        }
    }

    /**
     * Reads from the edit field rather than originText. If the selected target language has no
     * code, the English code is used instead.
     */
    private fun startTranslate() {
        val sourceText = et_origin_text?.text?.toString() ?: ""// 原文
        showProgressDialog()
        // Locks editing and actions until translateResult reports isFinish or handleRespStatus
        // runs.
        updateEditTextState(false)
        viewModel?.startTranslate(
            sourceText, (TranslateLanguageUtil.getSelectTargetLanguage(this).code
                ?: TranslateLanguageUtil.eng.code!!)
        )
    }

    override fun onClick(view: View?) {
        when(view?.id) {
            R.id.amsc_translate_back_img -> {
                trackEvent("click_back")
                deleteAndExit()
            }
            R.id.amsc_translate_again -> {
                trackEvent("click_retrans")
                // Only retranslation checks the network first; the translation started from
                // onCreate does not.
                if (AppHelper.isNetworkUnreachable(this)) {
                    ToastUtils.showLong(R.string.invald_request_no_internet)
                    return
                }
                startTranslate()
            }
            R.id.amsc_copy_text -> {
                trackEvent("click_copy")
                // Copies the translated text, not the source text.
                val copyText = tv_translate_content?.text?.toString() ?: ""
                ImageUtils.copyTextWithToast(this, copyText)
            }
            R.id.amsc_translate_export -> {
                trackEvent("click_share")
                showChannelView()
            }
            R.id.tv_translate_finish -> {
                trackEvent("click_finish")
                // Navigation waits for the save to finish. onDone runs on both success and error,
                // and right away when mImage is null, so the user always leaves the screen; once
                // the item is added, finish navigates immediately.
                if (needAddToRecent && !isAddedToRecent) {
                    addTranslateOcrToRecent {
                        back()
                    }
                } else {
                    back()
                }
            }
        }
    }

    /**
     * Shared exit path for the finish button and the save callback.
     */
    private fun back() {
        if (needBackToMain) {
            returnToCamera()
        } else {
            finish()
        }
    }

    /**
     * 展示分享入口
     */
    private fun showChannelView() {
        TrackingHelper.trackEvent(getShareTrackCategory(), "show_share", "")
        val shareChannelDialogFragment =
            ShareChannelDialogFragment.newInstance(FileType.TEXT, this)

        shareChannelDialogFragment.show(supportFragmentManager, "ShareChannelDialogFragment")

    }

    /**
     * 返回拍照界面
     */
    private fun returnToCamera() {
        val intent = Intent(this,
            MagicCameraActivity::class.java)
        // CLEAR_TOP brings an existing MagicCameraActivity instance in the task to the front and
        // closes the activities above it; this one is then finished explicitly.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP

        startActivity(intent)

        finish()
    }

    /**
     * 删除图片并退出
     */
    private fun deleteAndExit() {
        // Copied into a local so the null check also holds inside the coroutine.
        val image = mImage
        if (image == null) {
            finish()
            return
        }
        // The database query runs on the IO dispatcher. An image with no row for its guid is not
        // in recent use, so its files are deleted.
        lifecycleScope.launch(Dispatchers.IO){
            //如果图片不是最近使用的，需要删除文件
            if (MagicDatabase.instance().imageDao().loadImageByGuid(image.guid).isEmpty()) {
                MagicFileHelper.deleteFilesForImage(image)
            }
        }.invokeOnCompletion {
            mHandler.post {
                finish()
            }
        }
    }

    override fun onDestroy() {
        // Disposes pending saves before the activity is torn down, so no callback touches
        // destroyed views.
        mCompositeDisposable.dispose()
        super.onDestroy()
    }

    private fun trackEvent(action: String) {
        TrackingHelper.trackEvent(getTrackCategory(), action, "")
    }

    /**
     * 更新EdittextS 状态
     */
    private fun updateEditTextState(enabled: Boolean) {
        // Skips work when the field is already in the requested state, judged by isEnabled.
        if (et_origin_text?.isEnabled == enabled) {
            return
        }
        // Field changes are posted to the view's queue, while the buttons below change at once;
        // requestFocus and clearFocus therefore run after any pending layout.
        et_origin_text?.post {
            if (enabled) {
                et_origin_text?.isEnabled = true
                et_origin_text?.isFocusable = true
                et_origin_text?.isFocusableInTouchMode = true
                et_origin_text?.requestFocus()
            } else {
                et_origin_text?.isEnabled = false
                et_origin_text?.isFocusable = false
                et_origin_text?.isFocusableInTouchMode = false
                et_origin_text?.clearFocus()
            }
        }

        amsc_copy_text?.isEnabled = enabled
        amsc_translate_again?.isEnabled = enabled
        amsc_translate_export?.isEnabled = enabled
        tv_translate_finish?.isEnabled = enabled
    }

    /**
     * onDone is called after a save attempt or when there is no image. With the early return below
     * it is not called, and the finish button avoids that case by checking the same flags first.
     */
    private fun addTranslateOcrToRecent(onDone: (() -> Unit)? = null) {

        if (LogForest.isLoggable(Log.INFO, null)) {
            LogForest.log(Log.INFO, null, null, "addTranslateOcrToRecent isAddedToRecent:$isAddedToRecent,needAddToRecent:$needAddToRecent")
        }
        if (isAddedToRecent || !needAddToRecent) {
            return
        }
        // Without an image nothing can be saved, and isAddedToRecent stays false.
        val image = mImage ?: run {
            onDone?.invoke()
            return
        }
        // Document guid and name come from PreviewInfo; the name is created fresh for each call.
        val documentGuid = PreviewInfo.documentGuid
        val translateOcrFileName = PreviewInfo
            .createTranslateOcrDocName(Evernote.getAppContext())

        if (LogForest.isLoggable(Log.INFO, null)) {
            LogForest.log(Log.INFO, null, null, "addTranslateOcrToRecent documentGuid = $documentGuid, translateOcrFileName = $translateOcrFileName")
        }
        // Results are observed on the main thread, so the flag and onDone run where views may be
        // touched.
        val disposable = Evernote.getInstance()
            .let {
                MagicPresenter.getInstance(it)
                    .addTranslateOcrToRecent(
                        documentGuid,
                        translateOcrFileName,
                        image,
                    )
            }
            .observeOn(RxSchedulers.mainThread())
            .subscribe({
                // Marked only on success; after an error the flag stays false, so a later share or
                // finish tries again.
                isAddedToRecent = true
                if (LogForest.isLoggable(Log.INFO, null)) {
                    LogForest.log(Log.INFO, null, null, "addTranslateOcrToRecent success document = $it")
                }
                onDone?.invoke()
            }, {
                if (LogForest.isLoggable(Log.ERROR, null)) {
                    LogForest.log(Log.ERROR, null, null, "addTranslateOcrToRecent exception = $it")
                }
                // Error still calls onDone so the finish button still navigates away.
                onDone?.invoke()
            })

        mCompositeDisposable.add(disposable)
    }

    /**
     * 处理返回状态
     */
    private fun handleRespStatus(status: AiParseRespStatus) {
        // Called for statuses from aiParseQuota; each case hides the loader, enables the UI and
        // shows a toast.
        dismissProgressDialog()
        // Three statuses have their own messages; any other status gets the generic
        // translation-failed text.
        val msg = when (status) {
            AiParseRespStatus.EXCEED_REQUEST_LIMIT -> getString(R.string.pdf_ai_error_tip_experiences_quota)
            AiParseRespStatus.EXCEED_HIGH_RISK_REQUEST_LIMIT -> getString(R.string.pdf_ai_error_tip_high_risk_request)
            AiParseRespStatus.AUDIT_FAILED -> getString(R.string.pdf_ai_error_tip_sensitive_content)
            else -> getString(com.evernote.android.multishotcamera.R.string.amsc_translate_fail)
        }
        updateEditTextState(true)
        ToastUtils.showLongText(msg)
    }

    /**
     * Text-only share: no files are attached.
     */
    override fun getShareFilePathList(): ArrayList<String> {
        return arrayListOf()
    }

    /**
     * Shares the translated text, not the source text.
     */
    override fun getShareTextContent(): String {
        return tv_translate_content?.text.toString()
    }

    override fun supportWechat(): Boolean {
        return super.supportWechat()
    }

    override fun supportPhone(): Boolean {
        // The phone share channel is turned off for this screen.
        return false
    }

    override fun getShareErrorTipsResId(): Int {
        return super.getShareErrorTipsResId()
    }

    override fun supportQQ(): Boolean {
        return super.supportQQ()
    }

    override fun supportYXBJ(): Boolean {
        return super.supportYXBJ()
    }

    /**
     * Creates a new note (forceCreate) from the view model's latest translateResult, which is null
     * if no result has arrived yet, and reports the channel as handled by returning true.
     */
    override fun saveToYXBJ(): Boolean {
        ScannerApi.ScannerApiHolder.get().saveNote(
            arrayListOf(),
            PreviewInfo.getTranslateOcrDocName(this),
            getShareTrackCategory(),
            forceCreate = true,
            model = viewModel?.translateResult?.value,
            showDialog = needShowSuccessDialog()
        )
        return true
    }

    /**
     * Also passed to saveNote as showDialog, so saving to a note shows no success dialog.
     */
    override fun needShowSuccessDialog(): Boolean {
        return false
    }

    /**
     * Status bar color comes from the translate page resource, with the icon flag set to true.
     */
    override fun setStatusBarColor() {
        ActionBarUtils.setStatusBarColorAndIcons(
            this,
            ContextCompat.getColor(this, R.color.scanner_translate_page_status_bar_bg), true
        )
    }

    override fun getShareTitle(): String {
        return super.getShareTitle()
    }

    override fun getSaveToYxbjTrackLabel(): String {
        return super.getSaveToYxbjTrackLabel()
    }

    /**
     * Lets the share flow read the launch option that decides whether a finished share also adds
     * to recent.
     */
    override fun needAddToRecent(): Boolean {
        return needAddToRecent
    }

    /**
     * Title shown above the share channel list in ShareChannelDialogFragment.
     */
    override fun getShareTopTitle(): String {
        return getString(com.evernote.android.multishotcamera.R.string.amsc_translate_share_top_title)
    }

    override fun onShareDismiss() {
        super.onShareDismiss()
    }

    override fun trackClickWechat() {
        super.trackClickWechat()
    }

    override fun trackClickQQ() {
        super.trackClickQQ()
    }

    override fun trackClickPhone() {
        super.trackClickPhone()
    }

    override fun trackClickAlbum() {
        super.trackClickAlbum()
    }

    override fun trackClickYxbj() {
        super.trackClickYxbj()
    }

    override fun trackClickOther() {
        super.trackClickOther()
    }
}
