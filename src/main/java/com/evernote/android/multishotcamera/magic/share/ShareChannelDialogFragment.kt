/*
 * Presents a full-screen dialog of export channels and sends the chosen channel through several
 * steps in turn: login, an optional mobile-binding check, gathering files, size limits, an
 * optional content audit and PDF conversion. It ends in the system share, a save to the phone, or
 * a note save. The host supplies file paths, titles, tracking and per-channel support through
 * mListener, while the FileType comes from the fragment arguments. Slow work runs in
 * lifecycleScope coroutines or in an Rx subscription held in mDisposables, with one shared
 * OcrLoadingDialog shown and hidden across the steps. RxBus delivers multi-file and note-save
 * results between onCreateView and onDestroyView, and three flags set at launch defer success
 * dialogs to onResume.
 */
package com.evernote.android.multishotcamera.magic.share

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.os.Bundle
import android.os.Message
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.Keep
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import com.evernote.android.multishotcamera.MagicShareTo
import com.evernote.android.multishotcamera.PreviewInfo
import com.evernote.android.multishotcamera.ScanFileType
import com.evernote.android.multishotcamera.magic.BaseFullScreenDialogFragment
import com.evernote.android.multishotcamera.magic.BindingMobileCallback
import com.evernote.android.multishotcamera.magic.task.AddToPhoneTask
import com.evernote.android.multishotcamera.util.DialogUtils
import com.evernote.android.multishotcamera.util.UiUtil
import com.evernote.android.multishotcamera.view.FileType
import com.evernote.android.permission.Permission
import com.evernote.android.permission.PermissionManager
import com.evernote.messages.PermissionExplanationActivity
import com.evernote.ui.helper.AppHelper
import com.evernote.util.FeatureConfig
import com.evernote.util.ServiceLocator
import com.evernote.util.ToastUtils
import com.obnevio.library.ocr.ui.OcrLoadingDialog
import com.obnevio.ocr.SaveNoteSuccessBean
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.scannable.R
import com.obnevio.scannable.TrackingHelper
import com.obnevio.scannable.note.AuditImageHelper
import com.obnevio.scannable.note.AuditResponseBean
import com.obnevio.scannable.share.ExportSuccessDialog
import com.obnevio.scannable.share.ShareChannel
import com.obnevio.scannable.share.ShareChannelMapper
import com.obnevio.scannable.share.ShareLauncher
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.logging.LogForest
import pdfexport.PdfCallback
import pdfexport.PdfExporter
import scannable.access.ScannerActions
import com.obnevio.rxbus.RxBus
import java.io.File
import java.io.FileNotFoundException
import java.net.UnknownHostException
import java.util.Locale

class ShareChannelDialogFragment : BaseFullScreenDialogFragment(), View.OnClickListener {

    /**
     * Read from the arguments in onViewCreated and null before that, so isImageFileType and
     * getAdjustFileType see null until the view exists.
     */
    private var mFileType: FileType? = null

    /**
     * Recomputed from PreviewInfo.scanFileType every time the view is created.
     */
    private var isCertMode: Boolean = false

    /**
     * Set only by newInstance and not stored in the arguments, so a fragment rebuilt through its
     * no-arg constructor has null here. Every ?. call then falls back to its default: rows
     * visible, empty strings, the generic error text.
     */
    internal var mListener: MagicShareListener? = null

    /**
     * Holds the last list handed to ShareUtil.startShare, so that a sticky WECHAT message can
     * relaunch a multi-file share with it.
     */
    private var sharePaths = arrayListOf<String>()

    /**
     * At most one loader is referenced; showProgressDialog hides any existing one before creating
     * another.
     */
    private var mProgressDialog: OcrLoadingDialog? = null

    /**
     * Set in realStartShare just before the external app opens, and consumed once in onResume when
     * the user comes back.
     */
    private var mShowShareToWeChatSuccessDialog = false
    private var mShowShareToQQSuccessDialog = false
    private var mShowShareToEmailSuccessDialog = false

    /**
     * Holds the audit subscriptions and is disposed in onDestroyView; a disposed
     * CompositeDisposable disposes anything added later right away.
     */
    private var mDisposables: CompositeDisposable = CompositeDisposable()

    companion object {
        const val TAG = "ShareChannelDialogFragment"
        const val EXTRA_FILE_TYPE = "EXTRA_FILE_TYPE"

        // The file type goes into the arguments bundle, but the listener lives only in the field.
        fun newInstance(fileType: FileType, listener: MagicShareListener): ShareChannelDialogFragment =
            ShareChannelDialogFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(EXTRA_FILE_TYPE, fileType)
                }
                mListener = listener
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Back press or an outside tap dismisses the dialog, which reaches onDismiss and notifies
        // the host.
        isCancelable = true
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AMSCTranslucentDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Paired with unregister in onDestroyView; sticky messages posted earlier can be delivered
        // as soon as registration happens.
        RxBus.getDefault().register(this)
        return inflater.inflate(R.layout.amsc_fragment_magic_share_channel, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run before initUI, because the album row label depends on isImageFileType.
        mFileType = arguments?.getSerializable(EXTRA_FILE_TYPE) as FileType?
        isCertMode = PreviewInfo.scanFileType == ScanFileType.CERTIFICATE
        initUI()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs for every dismissal, including the back icon and container taps that call
        // dismiss().
        mListener?.onShareDismiss()
    }

    /**
     * Returns early unless the feature config hides these channels, so this method only ever sets
     * the WECHAT and QQ rows to GONE, never back to visible.
     */
    private fun initWxQQEmailSwitch() {
        val isHidden = FeatureConfig.isWxQqEmailExportHidden()
        if (!isHidden) return
        val visible = if (isHidden) View.GONE else View.VISIBLE
        view?.findViewById<LinearLayout>(R.id.amsc_export_via_wechat)?.visibility = visible
        view?.findViewById<LinearLayout>(R.id.amsc_export_via_qq)?.visibility = visible
    }

    private fun initUI() {
        // A tap on the outer container and a tap on the back icon both dismiss the dialog (see
        // onClick).
        view?.findViewById<LinearLayout>(R.id.share_channel_container)?.setOnClickListener(this)
        view?.findViewById<ImageView>(R.id.iv_share_channel_back)?.setOnClickListener(this)
        view?.findViewById<LinearLayout>(R.id.amsc_export_via_evernote)?.setOnClickListener(this)
        view?.findViewById<LinearLayout>(R.id.amsc_export_via_wechat)?.setOnClickListener(this)
        view?.findViewById<LinearLayout>(R.id.amsc_export_via_qq)?.setOnClickListener(this)
        view?.findViewById<LinearLayout>(R.id.amsc_export_via_others)?.setOnClickListener(this)
        view?.findViewById<LinearLayout>(R.id.amsc_export_via_album)?.setOnClickListener(this)
        view?.findViewById<TextView>(R.id.tv_share_view_title)?.text = mListener?.getShareTopTitle()
        // IMAGE and LONG_IMAGE show the album label and icon; every other type, such as PDF, FILE
        // or AUTO, shows the phone-export label instead.
        if (isImageFileType()) {
            view?.findViewById<TextView>(R.id.amsc_export_via_album_tv)?.setText(R.string.amsc_export_phone_album)
            view?.findViewById<TextView>(R.id.amsc_export_via_album_tv)
                ?.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    ContextCompat.getDrawable(
                        requireContext(),
                        R.drawable.ic_export_album_channel
                    ),
                    null,
                    null
                )
        } else {
            view?.findViewById<TextView>(R.id.amsc_export_via_album_tv)?.setText(R.string.amsc_export_to_phone)
            view?.findViewById<TextView>(R.id.amsc_export_via_album_tv)
                ?.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    ContextCompat.getDrawable(
                        requireContext(),
                        R.drawable.amsc_ic_share_export_phone_channel
                    ),
                    null,
                    null
                )
        }
        // The support flags are applied first and the feature switch second, so a hidden config
        // overrides a listener that reports support.
        initSupportChannel()
        initWxQQEmailSwitch()
    }

    private fun initSupportChannel() {
        // With no listener, each row defaults to visible.
        view?.findViewById<LinearLayout>(R.id.amsc_export_via_wechat)?.isVisible = mListener?.supportWechat() ?: true
        view?.findViewById<LinearLayout>(R.id.amsc_export_via_qq)?.isVisible = mListener?.supportQQ() ?: true
        view?.findViewById<LinearLayout>(R.id.amsc_export_via_album)?.isVisible = mListener?.supportPhone() ?: true
        view?.findViewById<LinearLayout>(R.id.amsc_export_via_evernote)?.isVisible = mListener?.supportYXBJ() ?: true
    }

    private fun isImageFileType(): Boolean {
        // AUTO counts as non-image here, even when getAdjustFileType later resolves it to IMAGE.
        return mFileType == FileType.IMAGE || mFileType == FileType.LONG_IMAGE
    }

    override fun onClick(view: View) {
        when (view.id) {
            // WECHAT, QQ and OTHERS go through the login and binding checks. The album row skips
            // them, and the note row lets the host act first.
            R.id.amsc_export_via_wechat -> {
                mListener?.trackClickWechat()
                checkLoginAndMobile(MagicShareTo.WECHAT)
            }

            R.id.amsc_export_via_qq -> {
                mListener?.trackClickQQ()
                checkLoginAndMobile(MagicShareTo.QQ)
            }

            R.id.amsc_export_via_others -> {
                mListener?.trackClickOther()
                checkLoginAndMobile(MagicShareTo.OTHERS)
            }

            R.id.amsc_export_via_album -> {
                userClickExportViaAlbum()
            }

            R.id.amsc_export_via_evernote -> {
                mListener?.trackClickYxbj()
                // A true result means the host handled the note save itself. Otherwise startShare
                // with NOTE runs, and handleRealSaveToYxbjOrShare checks the account later.
                if (mListener?.saveToYXBJ() == true) {
                    return
                }
                startShare(MagicShareTo.NOTE)
            }

            R.id.iv_share_channel_back, R.id.share_channel_container -> {
                dismiss()
            }
        }
    }

    private fun userClickExportViaAlbum() {
        // Proceeds only when UiUtil.checkTwice() returns false. Tracking fires only when the host
        // gives a non-empty category, but the save runs either way.
        if (!UiUtil.checkTwice()) {
            if (getTrackCategory().isNotEmpty()) {
                if (isImageFileType()) {
                    mListener?.trackClickAlbum()
                } else {
                    mListener?.trackClickPhone()
                }
            }
            saveToAlbum()
        }
    }

    private fun checkNeedAudit(shareTo: MagicShareTo): Boolean {
        // NOTE is never audited and FILE is never audited; every other combination is. For
        // example, IMAGE to QQ gives true and FILE to WECHAT gives false. The raw mFileType is
        // compared, so AUTO counts as auditable.
        if (shareTo == MagicShareTo.NOTE) {
            return false
        }
        return mFileType != FileType.FILE
    }

    private fun checkShowSuccessDialog(): Boolean {
        // Defaults to showing the success dialog when there is no listener.
        return mListener?.needShowSuccessDialog() ?: true
    }

    /**
     * 检查是否登录和绑定手机号
     */
    private fun checkLoginAndMobile(shareTo: MagicShareTo) {
        // Without an active account, the login dialog opens and nothing else happens.
        if (!ServiceLocator.accountManager().hasActiveAccount()) {
            DialogUtils.showLoginDialogForExport(activity, "file", "login_for_file_audit")
            return
        }
        // The binding check is asynchronous; only a bound mobile leads on to startShare. With the
        // feature off, the share starts at once.
        if (FeatureConfig.isPhoneShareBindingEnabled()) {
            // 校验是否绑定手机号
            ScannerActions.verifyMobileBinding(object : BindingMobileCallback {
                override fun onSuccess(isBindedMobile: Boolean) {
                    if (LogForest.isLoggable(Log.INFO, null)) {
                        LogForest.log(Log.INFO, null, null, "audit isBindedMobile = $isBindedMobile")
                    }
                    if (isBindedMobile) {
                        startShare(shareTo)
                    } else {
                        DialogUtils.showBindMobileDialog(activity, "file")
                    }
                }

                override fun onError() {
                    // A failed binding lookup shows a network toast and does not share.
                    ToastUtils.makeToast(R.string.amsc_one_click_login_network_unavailable, Toast.LENGTH_LONG).show()
                }

            })
        } else {
            startShare(shareTo)
        }
    }

    /**
     * AUTO resolves by count: zero or one path gives IMAGE, two or more give PDF, so AUTO with 3
     * paths becomes PDF. LONG_IMAGE always becomes IMAGE, and other types pass through. A null
     * mFileType returns null, which makes startShare stop.
     */
    private fun getAdjustFileType(paths: ArrayList<String>): FileType? {
        val fileType = if (mFileType == FileType.AUTO) {
            if (paths.size <= 1) {
                FileType.IMAGE
            } else {
                FileType.PDF
            }
        } else {
            mFileType
        }
        return if (mFileType == FileType.LONG_IMAGE) {
            FileType.IMAGE
        } else {
            fileType
        }
    }

    private fun startShare(to: MagicShareTo) {
        // Runs on the main thread inside the fragment's lifecycleScope, so the coroutine is
        // cancelled when the fragment is destroyed.
        lifecycleScope.launch(Dispatchers.Main) {
            try {
                showProgressDialog()
                // TEXT skips file gathering, size limits and the audit; only a non-empty content
                // string is shared.
                if (mFileType == FileType.TEXT) {
                    val fileType = mFileType ?: return@launch
                    val content = mListener?.getShareTextContent()
                    hideProgressDialog()
                    if (content.isNullOrEmpty()) {
                        ToastUtils.showLongText("分享内容不能为空")
                        return@launch
                    }
                    shareOrSaveToYxbj(to, fileType, arrayListOf(), content = content)
                    return@launch
                }
                // The listener may build files here, so the call runs on the IO dispatcher while
                // the loader stays visible.
                val paths = withContext(Dispatchers.IO) {
                    mListener?.getShareFilePathList() ?: arrayListOf()
                }
                hideProgressDialog()
                if (paths.isEmpty()) {
                    if (LogForest.isLoggable(Log.INFO, null)) {
                        LogForest.log(Log.INFO, null, null, "startShare paths empty")
                    }
                    ToastUtils.showLong(mListener?.getShareErrorTipsResId() ?: R.string.amsc_general_error)
                    return@launch
                }
                // Null only when mFileType is null.
                val fileType = getAdjustFileType(paths) ?: return@launch
                // For QQ with several images this may cut the list to one, so the size check below
                // sees the list that will actually be sent.
                val newPathList = handleShareFilePath(paths, fileType, to)
                // When the list is over the limit, a prompt offers the generic OTHERS channel
                // instead of failing.
                if (!checkFileSizeLimit(fileType, to, newPathList)) {
                    showCallSystemShareTip(to, fileType, newPathList)
                    return@launch
                }
                checkAuditAndShare(to, fileType, newPathList)
            } catch (t: Throwable) {
                if (LogForest.isLoggable(Log.ERROR, null)) {
                    LogForest.log(Log.ERROR, null, null, "startShare exception : $t")
                }
                hideProgressDialog()
                ToastUtils.showLong(mListener?.getShareErrorTipsResId() ?: R.string.amsc_general_error)
            }
        }
    }

    private fun getTrackCategory(): String {
        return mListener?.getShareTrackCategory() ?: ""
    }

    @SuppressLint("CheckResult")
    private fun saveToAlbum() {
        // Without storage permission, a request is made and the method returns;
        // onRequestPermissionsResult calls saveToAlbum again once permission is granted.
        val permissionManager = PermissionManager.get()
        if (!permissionManager.hasPermission(Permission.STORAGE)) {
            PermissionManager.get().requestPermissionAsyncInActivity(Permission.STORAGE, activity)
            return
        }
        lifecycleScope.launch(Dispatchers.Main) {
            try {
                showProgressDialog()
                val paths = withContext(Dispatchers.IO) {
                    mListener?.getShareFilePathList() ?: arrayListOf()
                }
                if (paths.isEmpty()) {
                    hideProgressDialog()
                    ToastUtils.showLong(mListener?.getShareErrorTipsResId() ?: R.string.amsc_general_error)
                    return@launch
                }
                // Only the first path's extension decides whether the inputs are already PDF; for
                // example, "scan.PDF" lowercases to "pdf" and counts as PDF.
                val isPDF = File(paths[0]).extension.lowercase(Locale.getDefault()) == "pdf"
                val activity = activity
                if (activity == null) {
                    hideProgressDialog()
                    return@launch
                }
                // A PDF-typed export whose inputs are not PDF is merged into one PDF first. The
                // list then holds only that PDF path before it is saved to the phone, and AUTO is
                // not converted here.
                if (!isPDF && mFileType == FileType.PDF) {
                    PdfExporter.exportPdf(activity, paths, object : PdfCallback {
                        override fun onSuccess(pdfPath: String) {
                            hideProgressDialog()
                            paths.clear()
                            paths.add(pdfPath)
                            addToPhoneTask(paths)
                        }

                        override fun onFail(error: Throwable) {
                            hideProgressDialog()
                            ToastUtils.showLong(R.string.amsc_pdf_create_failed)
                        }
                    })
                    return@launch
                }
                // The loader stays up until the AddToPhoneTask callback hides it.
                addToPhoneTask(paths)
            } catch (t: Throwable) {
                if (LogForest.isLoggable(Log.ERROR, null)) {
                    LogForest.log(Log.ERROR, null, null, "saveToAlbum exception :$t")
                }
                hideProgressDialog()
            }
        }
    }

    private fun checkAuditAndShare(to: MagicShareTo, fileType: FileType, paths: ArrayList<String>) {
        val needAudit = checkNeedAudit(to)
        if (LogForest.isLoggable(Log.INFO, null)) {
            LogForest.log(
                Log.INFO, null, null,
                "shareTo = $to, paths = $paths, newPathList = $paths. needAudit = $needAudit"
            )
        }
        if (needAudit) {
            // The audit is asynchronous; the share happens only from its success callback, and
            // only when the audit passed.
            checkAudit(to, fileType, paths)
        } else {
            shareOrSaveToYxbj(to, fileType, paths)
        }
    }

    /**
     * The check fails in two cases: exactly one file to WECHAT larger than 10 MiB (10485760
     * bytes), or IMAGE to QQ whose first file is over 5 MiB (5242880 bytes). For example, one 12
     * MB PDF to WECHAT returns false. File.length() is 0 for a missing file, so a missing file
     * passes.
     */
    private fun checkFileSizeLimit(fileType: FileType, to: MagicShareTo, paths: ArrayList<String>): Boolean {
        val sizeLimit = (paths.size == 1 && to == MagicShareTo.WECHAT
                && File(paths[0]).length() > 10 * 1024 * 1024)
                || (fileType == FileType.IMAGE && to == MagicShareTo.QQ && File(paths[0]).length() > 5 * 1024 * 1024)
        if (sizeLimit) {
            if (LogForest.isLoggable(Log.INFO, null)) {
                LogForest.log(Log.INFO, null, null, "checkFileSizeLimit file too large showCallSystemShareTip")
            }
            return false
        }
        return true
    }

    @Keep
    @RxBusSubscribe(sticky = true)
    @Throws(FileNotFoundException::class)
    fun onReceivePostStickyEvent(message: Message) {
        if (LogForest.isLoggable(Log.INFO, null)) {
            LogForest.log(Log.INFO, null, null, "onReceivePostStickyEvent , $message")
        }
        val msgObj = message.obj
        if (msgObj == ShareChannel.WECHAT) {
            if (LogForest.isLoggable(Log.INFO, null)) {
                LogForest.log(Log.INFO, null, null, "MagicShareChannel.WECHAT")
            }
            // A single file was already shared by ShareUtil.startShare; only a list of two or more
            // is relaunched as a multi-file share.
            if (sharePaths.size <= 1) {
                return
            }
            activity?.apply {
                ShareLauncher.shareMultipleToWechat(this, sharePaths)
            }
        } else if (msgObj == "com.obnevio.scannable.action.SAVE_NOTE_FINISH" ||
            msgObj == "com.obnevio.scannable.action.SAVE_NOTE_FAILED"
        ) {
            // The note save started in handleRealSaveToYxbjOrShare ends with one of these actions,
            // which clears its loader.
            hideProgressDialog()
        }
        // Removing the sticky Message class keeps the same message from being replayed on the next
        // registration.
        RxBus.getDefault().removeStickyEvent(message.javaClass)
    }

    @Keep
    @RxBusSubscribe
    fun onReceiveSaveNoteSuccessEvent(successBean: SaveNoteSuccessBean) {
        if (LogForest.isLoggable(Log.INFO, null)) {
            LogForest.log(Log.INFO, null, null, "onReceiveSaveNoteSuccessEvent")
        }
        hideProgressDialog()
        ToastUtils.showLong(R.string.amsc_export_yxbj_success)
        mListener?.shareSuccessAction()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Hides the loader, stops RxBus delivery and drops the pending sticky Message. Disposing
        // the audit subscriptions keeps their callbacks from touching a view that is gone.
        hideProgressDialog()
        RxBus.getDefault().unregister(this)
        RxBus.getDefault().removeStickyEvent(Message::class.java)
        mDisposables.dispose()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // GRANTED repeats saveToAlbum. EXPLAIN and DENIED open the explanation screen with
        // different explanations, and any other state is ignored.
        val resolveResult = PermissionManager.get().resolveResult(Permission.STORAGE, permissions, grantResults)
        when (resolveResult) {
            PermissionManager.PermissionState.GRANTED -> {
                saveToAlbum()
            }
            PermissionManager.PermissionState.EXPLAIN -> {
                PermissionExplanationActivity.launchFromActivity(activity, PermissionExplanationActivity.Explanation.STORAGE_REQUIRED)
            }
            PermissionManager.PermissionState.DENIED -> {
                PermissionExplanationActivity.launchFromActivity(activity, PermissionExplanationActivity.Explanation.STORAGE_REQUIRED_DENIED)
            }
            else -> {
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Each flag is cleared once its branch reaches it, and the host's shareSuccessAction runs
        // even when no dialog follows. With no activity, the method returns before clearing the
        // flag, so the flag stays set for the next resume. When the dialog is turned off, QQ shows
        // a toast but WECHAT and EMAIL show nothing.
        if (mShowShareToQQSuccessDialog) {
            val activity = activity ?: return
            mShowShareToQQSuccessDialog = false
            mListener?.shareSuccessAction()
            if (!checkShowSuccessDialog()) {
                ToastUtils.showLong(R.string.amsc_export_success_default_tip)
                return
            }
            ExportSuccessDialog(activity, ShareChannel.QQ, false, needAddToRecent(), mFileType).show()
        }
        if (mShowShareToWeChatSuccessDialog) {
            val activity = activity ?: return
            mShowShareToWeChatSuccessDialog = false
            mListener?.shareSuccessAction()
            if (!checkShowSuccessDialog()) {
                return
            }
            ExportSuccessDialog(activity, ShareChannel.WECHAT, false, needAddToRecent(), mFileType).show()
        }
        if (mShowShareToEmailSuccessDialog) {
            val activity = activity ?: return
            mShowShareToEmailSuccessDialog = false
            mListener?.shareSuccessAction()
            if (!checkShowSuccessDialog()) {
                return
            }
            ExportSuccessDialog(activity, ShareChannel.EMAIL, false, needAddToRecent(), mFileType).show()
        }
    }

    /**
     * Confirming repeats the flow on the OTHERS channel. The audit decision comes from the
     * original target, so WECHAT or QQ with a non-FILE type is still audited. Cancelling does
     * nothing.
     */
    private fun showCallSystemShareTip(
        to: MagicShareTo,
        fileType: FileType,
        paths: ArrayList<String>
    ) {
        val activity = activity ?: return
        if (activity.isFinishing || activity.isDestroyed) {
            return
        }
        // Computed before the dialog opens, so the audit choice follows the original target even
        // though the retry uses OTHERS.
        val needAudit = checkNeedAudit(to)
        AlertDialog.Builder(activity)
            .setMessage(R.string.amsc_convert_export_limit)
            .setCancelable(true)
            .setPositiveButton(R.string.amsc_confirm) { _, _ ->
                if (needAudit) {
                    checkAudit(MagicShareTo.OTHERS, fileType, paths)
                } else {
                    shareOrSaveToYxbj(MagicShareTo.OTHERS, fileType, paths)
                }
            }
            .create()
            .show()
    }

    private fun checkAudit(
        to: MagicShareTo,
        fileType: FileType,
        paths: ArrayList<String>
    ) {
        // The loader covers the network audit; results are observed on the main thread so that UI
        // calls are allowed.
        showProgressDialog()
        mDisposables.add(
            AuditImageHelper.auditFiles(paths, fileType)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ auditResponseBean: AuditResponseBean ->
                    if (LogForest.isLoggable(Log.INFO, null)) {
                        LogForest.log(Log.INFO, null, null, "audit auditResponseBean = $auditResponseBean")
                    }
                    hideProgressDialog()
                    // Only a sharedResult of exactly 1 lets the share go ahead, and it carries the
                    // server's sharedId onward; any other value shows the audit-failed dialog.
                    if (auditResponseBean.sharedResult == 1) {
                        shareOrSaveToYxbj(to, fileType, paths, auditResponseBean.sharedId)
                    } else {
                        DialogUtils.showAuditFailedDialog(activity, "login_for_bind_mobile")
                    }
                }, { error: Throwable ->
                    hideProgressDialog()
                    if (LogForest.isLoggable(Log.ERROR, null)) {
                        LogForest.log(Log.ERROR, null, null, "audit error ${error.message}")
                    }
                    error.printStackTrace()
                    // An UnknownHostException gets a network toast; every other error shows the
                    // audit-failed dialog.
                    if (error is UnknownHostException) {
                        ToastUtils.makeToast(R.string.amsc_one_click_login_network_unavailable, Toast.LENGTH_LONG)
                            .show()
                    } else {
                        DialogUtils.showAuditFailedDialog(activity, "login_for_bind_mobile")
                    }
                })
        )
    }

    private fun shareOrSaveToYxbj(
        to: MagicShareTo,
        fileType: FileType,
        paths: ArrayList<String>,
        sharedId: Long = -1L,
        content: String = ""
    ) {
        // For PDF, all paths are merged into one PDF first, and the caller's list is changed in
        // place to hold only the PDF path. The content string is not passed on in this branch.
        if (fileType == FileType.PDF) {
            val activity = activity ?: return
            showProgressDialog()
            PdfExporter.exportPdf(activity, paths, object : PdfCallback {
                override fun onSuccess(pdfPath: String) {
                    hideProgressDialog()
                    paths.clear()
                    paths.add(pdfPath)
                    handleRealSaveToYxbjOrShare(to, paths, fileType, sharedId)
                }

                override fun onFail(error: Throwable) {
                    hideProgressDialog()
                    ToastUtils.showLong(R.string.amsc_pdf_create_failed)
                }
            })
        } else {
            handleRealSaveToYxbjOrShare(to, paths, fileType, sharedId, content)
        }
    }

    private fun handleShareFilePath(
        paths: ArrayList<String>,
        adjustedFileType: FileType,
        shareTo: MagicShareTo
    ): ArrayList<String> {
        // Returns a new list, so the caller's list is untouched. For example, three images to QQ
        // give a list with only the first one; every other case copies all the paths.
        val newPathList = arrayListOf<String>()
        // For QQ, only the first of several images is exported.
        if (shareTo == MagicShareTo.QQ && adjustedFileType == FileType.IMAGE && paths.size > 1) {
            newPathList.add(paths[0])
        } else {
            newPathList.addAll(paths)
        }
        return newPathList
    }

    /**
     * 真正开始保存到印象笔记或者分享
     */
    private fun handleRealSaveToYxbjOrShare(
        to: MagicShareTo,
        paths: ArrayList<String>,
        fileType: FileType,
        sharedId: Long = -1L,
        content: String = ""
    ) {

        // A NOTE save with no account tracks the event and launches login. Otherwise the loader
        // shows and stays up until an RxBus save-finish, save-failed or save-success event hides
        // it.
        if (to == MagicShareTo.NOTE) {
            if (!ServiceLocator.accountManager().hasActiveAccount()) {
                TrackingHelper.trackEvent(getTrackCategory(), "click_signin_save_to_YXBJ", "yx-scannable-savesuccessful")
                AppHelper.launchLoginOrToast(activity, "save_to_yxbj")
                return
            } else {
                showProgressDialog()
                val showShareSuccessDialog = mListener?.needShowSuccessDialog() ?: true
                val shareTitle = mListener?.getShareTitle() ?: ""
                ScannerActions.shareImages(paths, shareTitle, "scan_export", null, showShareSuccessDialog)
                return
            }
        } else {
            // PDF and FILE to WECHAT or QQ are size-checked again here, because a PDF made after
            // the first check can be larger. An exception from the check is only logged, and
            // sharing goes on.
            if (fileType == FileType.PDF || fileType == FileType.FILE) {
                if (to == MagicShareTo.WECHAT || to == MagicShareTo.QQ) {
                    try {
                        val checkFileSizeLimit = checkFileSizeLimit(fileType, to, paths)
                        if (!checkFileSizeLimit) {
                            showCallSystemShare(paths, fileType, sharedId)
                            return
                        }
                    } catch (t: Throwable) {
                        if (LogForest.isLoggable(Log.INFO, null)) {
                            LogForest.log(Log.INFO, null, null, "handleRealSaveToYxbjOrShare error: $t")
                        }
                    }
                }
            }
            // 分享/导出
            realStartShare(to, paths, fileType, sharedId, content)
        }
    }

    /**
     * Confirming switches to the OTHERS channel. The content string defaults to empty because the
     * only caller does not pass one.
     */
    private fun showCallSystemShare(paths: ArrayList<String>, fileType: FileType, sharedId: Long, content: String = "") {
        if (activity == null || activity?.isFinishing == true || activity?.isDestroyed == true) {
            return
        }
        AlertDialog.Builder(requireActivity())
            .setMessage(R.string.amsc_convert_export_limit)
            .setCancelable(true)
            .setPositiveButton(R.string.amsc_confirm) { _, _ ->
                realStartShare(MagicShareTo.OTHERS, paths, fileType, sharedId, content)
            }
            .create()
            .show()
    }

    private fun realStartShare(to: MagicShareTo, sharePaths: ArrayList<String>, fileType: FileType, sharedId: Long, content: String = "") {
        // Only one flag is set for WECHAT, QQ or EMAIL, so onResume shows that channel's success
        // dialog after the external app returns. Any other target clears all three flags.
        when (to) {
            MagicShareTo.WECHAT -> mShowShareToWeChatSuccessDialog = true
            MagicShareTo.QQ -> mShowShareToQQSuccessDialog = true
            MagicShareTo.EMAIL -> mShowShareToEmailSuccessDialog = true
            else -> {
                mShowShareToWeChatSuccessDialog = false
                mShowShareToQQSuccessDialog = false
                mShowShareToEmailSuccessDialog = false
            }
        }
        // Kept for the sticky WECHAT message, which may relaunch a multi-file share with this
        // list.
        this.sharePaths = sharePaths
        ShareUtil.startShare(activity, ShareChannelMapper.toShareChannel(to), sharePaths, fileType, sharedId, content)
    }

    private fun addToPhoneTask(sharePaths: ArrayList<String>) {
        // An empty list hides the loader and shows the generic error instead of starting the task.
        if (sharePaths.isEmpty()) {
            hideProgressDialog()
            ToastUtils.showLong(R.string.amsc_general_error)
            return
        }
        AddToPhoneTask(
            sharePaths, {
                // The callback may run off the main thread, so the UI work moves onto it. The
                // activity is read again there because the fragment may have detached in the
                // meantime.
                val activity = activity ?: return@AddToPhoneTask
                activity.runOnUiThread {
                    val act = this.activity ?: return@runOnUiThread
                    if (act.isFinishing) return@runOnUiThread
                    hideProgressDialog()
                    ExportSuccessDialog(act, ShareChannel.ALBUM, false, needAddToRecent(), mFileType).show()
                }
            }, mFileType!!
        ).start(this)
    }

    /**
     * Defaults to adding the export to recent items when there is no listener.
     */
    private fun needAddToRecent(): Boolean {
        return mListener?.needAddToRecent() ?: true
    }

    private fun showProgressDialog() {
        // Skipped when there is no live activity, which makes a later hideProgressDialog a no-op.
        val act = activity ?: return
        if (act.isFinishing || act.isDestroyed) return
        hideProgressDialog()
        mProgressDialog = OcrLoadingDialog(act)
        mProgressDialog?.show()
    }

    internal fun hideProgressDialog() {
        // Dismisses the dialog and clears the reference only when it is showing; it is internal,
        // so other classes in the module can call it.
        mProgressDialog?.apply {
            if (isShowing) {
                dismiss()
                mProgressDialog = null
            }
        }
    }

}
