/*
 * Hosts the export screen for a collage of image files, routing each button to saving in a note,
 * sharing to a chat channel, a generic share, or saving to the album. Non-note shares pass through
 * an account check, an optional mobile-binding check and a server audit before any file leaves the
 * device. When the chosen file type is PDF, all images are first merged into one PDF and only that
 * file is passed on. Progress and success feedback rely on shared fragment state: the loading
 * dialog reference, two flags read in onResume, and sticky RxBus messages that close the dialog
 * after a note save.
 */
package com.evernote.android.multishotcamera.magic.puzzle

import android.os.Bundle
import android.os.Message
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.annotation.Keep
import androidx.appcompat.app.AlertDialog
import com.obnevio.rxbus.RxBus
import com.evernote.Evernote
import com.evernote.android.multishotcamera.MagicShareTo
import com.evernote.android.multishotcamera.PreviewInfo
import com.evernote.android.multishotcamera.R
import com.evernote.android.multishotcamera.magic.BindingMobileCallback
import com.evernote.android.multishotcamera.magic.MagicPuzzleActivity
import com.evernote.android.multishotcamera.magic.puzzle.util.PuzzleUtil
import com.evernote.android.multishotcamera.magic.task.AddToPhoneTask
import com.evernote.android.multishotcamera.util.DialogUtils
import com.evernote.android.multishotcamera.util.UiUtil
import com.evernote.android.multishotcamera.util.pdf.PdfCreationParams
import com.evernote.android.multishotcamera.view.FileType
import com.evernote.android.permission.Permission
import com.evernote.android.permission.PermissionManager
import com.evernote.ui.helper.AppHelper
import com.evernote.util.FeatureConfig
import com.evernote.util.ServiceLocator
import com.evernote.util.ToastUtils
import com.obnevio.library.ocr.ui.OcrLoadingDialog
import com.obnevio.ocr.base.BaseFragment
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.scannable.TrackingHelper
import com.obnevio.scannable.note.AuditImageHelper
import com.obnevio.scannable.share.ExportSuccessDialog
import com.obnevio.scannable.share.ShareChannel
import com.obnevio.scannable.share.ShareChannelMapper
import io.reactivex.disposables.CompositeDisposable
import java.io.File
import java.net.SocketException
import java.net.UnknownHostException
import app.logging.LogForest
import scannable.access.ScannerActions
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers

class PuzzleExportFragment : BaseFragment(), View.OnClickListener {

    /**
     * Holds the loading dialog while one is showing; it is set by showProgressDialog and cleared
     * only when hideProgressDialog dismisses a visible dialog.
     */
    private var mProgressDialog: OcrLoadingDialog? = null
    /**
     * Set just before handing files to the WECHAT channel so the success dialog appears when the
     * user returns and the fragment resumes.
     */
    private var mShowShareToWeChatSuccessDialog: Boolean = false
    private var mShowShareToQQSuccessDialog: Boolean = false
    /**
     * Export format chosen on this screen; initView replaces AUTO with PDF, and onClick applies
     * the same fallback again before use.
     */
    var mFileType = FileType.PDF
    private val mDisposables = CompositeDisposable()

    /**
     * Source image paths from the arguments or saved state; onClick, saveToAlbum and the
     * sticky-event handler all read this list.
     */
    private var imageFilePaths: ArrayList<String> = arrayListOf()

    /**
     * Returns the same list instance as imageFilePaths, so changes made through it affect what
     * this fragment exports.
     */
    val imagePathList: ArrayList<String>
        get() = imageFilePaths

    private val mPuzzleWaterMarkUi by lazy {
        PuzzleWaterMarkUi()
    }

    /**
     * Only an auditResponseBean with sharedResult equal to 1 continues to shareOrSaveToYxbj; any
     * other value shows the audit-failed dialog. The subscription is kept in mDisposables so
     * onDestroy can cancel a pending audit.
     */
    private fun checkAudit(shareTo: MagicShareTo, fileType: FileType, paths: ArrayList<String>) {
        showProgressDialog()
        mDisposables.add(
            AuditImageHelper.auditFiles(
                paths, fileType
            )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ auditResponseBean ->
                    if (LogForest.isLoggable(Log.INFO, null)) {
                        LogForest.log(Log.INFO, null, null, "magic - " + "audit auditResponseBean = $auditResponseBean")
                    }
                    hideProgressDialog()
                    if (auditResponseBean.sharedResult == 1) {
                        shareOrSaveToYxbj(shareTo, fileType, paths)
                    } else {
                        DialogUtils.showAuditFailedDialog(activity, "login_for_bind_mobile")
                    }
                }
                ) { throwable ->
                    hideProgressDialog()
                    if (LogForest.isLoggable(Log.ERROR, null)) {
                        LogForest.log(Log.ERROR, null, null, "magic - " + "audit error " + throwable.message)
                    }
                    throwable.printStackTrace()
                    // Connection and host-lookup failures show a network toast instead, so the
                    // user is not told the content failed the audit when it never reached the
                    // server.
                    when (throwable) {
                        is SocketException, is UnknownHostException -> {
                            ToastUtils.makeToast(
                                R.string.amsc_one_click_login_network_unavailable,
                                Toast.LENGTH_LONG
                            ).show()
                        }
                        else -> {
                            DialogUtils.showAuditFailedDialog(activity, "login_for_bind_mobile")
                        }
                    }
                })
    }

    /**
     * Without an active account it stops at the login dialog. With phone-share binding enabled,
     * the work continues in the async callback: a bound mobile goes through startShare, an unbound
     * one gets the bind dialog. With binding disabled it goes straight to checkAudit with the
     * paths as given.
     */
    private fun checkLoginAndMobile(shareTo: MagicShareTo, fileType: FileType, paths: ArrayList<String>) {
        if (!ServiceLocator.accountManager().hasActiveAccount()) {
            DialogUtils.showLoginDialogForExport(activity, "certi", "login_for_certificate_audit")
            return
        }
        if (FeatureConfig.isPhoneShareBindingEnabled()) {
            ScannerActions.verifyMobileBinding(object : BindingMobileCallback {
                override fun onError() {
                    ToastUtils.makeToast(
                        R.string.amsc_one_click_login_network_unavailable,
                        Toast.LENGTH_LONG
                    ).show()
                }

                override fun onSuccess(isBinded: Boolean) {
                    if (LogForest.isLoggable(Log.INFO, null)) {
                        LogForest.log(Log.INFO, null, null, "magic - " + "audit isBindedMobile = $isBinded")
                    }
                    if (isBinded) {
                        startShare(shareTo, fileType, paths)
                    } else {
                        DialogUtils.showBindMobileDialog(activity, "certi")
                    }
                }
            })
        } else {
            checkAudit(shareTo, fileType, paths)
        }
    }

    /**
     * NOTE always returns from its own branch. WECHAT and QQ fall through to realStartShare unless
     * the first file is over the size limit. Every other channel goes straight to realStartShare.
     */
    private fun handleRealSaveToYxbjOrShare(shareTo: MagicShareTo, pathList: ArrayList<String>, fileType: FileType) {
        when {
            shareTo == MagicShareTo.NOTE -> {
                // The progress dialog opened here is closed by the SAVE_NOTE_FINISH or
                // SAVE_NOTE_FAILED sticky message handled in onReceivePostStickyEvent.
                if (ServiceLocator.accountManager().hasActiveAccount()) {
                    showProgressDialog()
                    ScannerActions.shareImages(pathList, trackLabel = "certi_export")
                } else {
                    TrackingHelper.trackEvent("collage_export", "click_save_to_note", "")
                    TrackingHelper.trackEvent("scannable", "click_signin_save_to_YXBJ", "yx-scannable-savesuccessful")
                    AppHelper.launchLoginOrToast(requireActivity(), "save_to_yxbj")
                }
                return
            }
            shareTo == MagicShareTo.WECHAT || shareTo == MagicShareTo.QQ -> {
                // Files over the WeChat / QQ size limits are offered to the system share instead
                runCatching {
                    // Only the first path is measured, since the PDF branch and startShare both
                    // leave a single file for these channels. runCatching is inline, so the return
                    // below leaves the whole method, and realStartShare is skipped.
                    val fileSize = File(pathList[0]).length()
                    // Limits are 10 * 1024 * 1024 = 10485760 bytes for WECHAT and 5 * 1024 * 1024
                    // = 5242880 for QQ. A 6291456-byte PDF therefore triggers the tip for QQ but
                    // passes for WECHAT.
                    val isWeChatLimited = shareTo == MagicShareTo.WECHAT && fileSize > 10 * 1024 * 1024
                    val isQQLimited = shareTo == MagicShareTo.QQ && fileSize > 5 * 1024 * 1024
                    if (isWeChatLimited || isQQLimited) {
                        showCallSystemShareTip(pathList, fileType)
                        return
                    }
                }.onFailure {
                    // A failure here, such as an empty list making pathList[0] throw, is only
                    // logged; execution then continues to realStartShare.
                    if (LogForest.isLoggable(Log.INFO, null)) {
                        LogForest.log(Log.INFO, null, null, "magic - " + "handleRealSaveToYxbjOrShare error: $it")
                    }
                }
            }
        }
        realStartShare(shareTo, pathList, fileType)
    }

    private fun hideProgressDialog() {
        // The reference is cleared only after a showing dialog is dismissed; a dialog that is not
        // showing keeps its reference.
        mProgressDialog?.takeIf {
            it.isShowing
        }?.run {
            dismiss()
            mProgressDialog = null
        }
    }

    private fun initData(savedInstanceState: Bundle?) {
        // Saved state takes priority over the arguments; both use the same key. A null or empty
        // result closes the export screen through exit().
        val tempFilePaths = savedInstanceState?.getStringArrayList(SAVE_INSTANCE_FILE_PATH) ?: arguments?.getStringArrayList(EXTRA_FILE_PATH)
        if (tempFilePaths.isNullOrEmpty()) {
            exit()
        } else {
            tempFilePaths.also {
                imageFilePaths = it
            }
        }
    }

    private fun initView() {
        mFileType = PreviewInfo.loadFileType(requireContext())
        if (mFileType == FileType.AUTO) {
            mFileType = FileType.PDF
        }
        mPuzzleWaterMarkUi.applyAbTest(this)
    }

    /**
     * The flags decide which success dialog onResume shows after the external share returns. Any
     * other channel clears both flags so an earlier share does not trigger a stale dialog.
     */
    private fun realStartShare(shareTo: MagicShareTo, paths: ArrayList<String>, fileType: FileType) {
        when (shareTo) {
            MagicShareTo.WECHAT -> {
                mShowShareToWeChatSuccessDialog = true
            }
            MagicShareTo.QQ -> {
                mShowShareToQQSuccessDialog = true
            }
            else -> {
                mShowShareToWeChatSuccessDialog = false
                mShowShareToQQSuccessDialog = false
            }
        }
        ScannerActions.shareFiles(
            activity,
            ShareChannelMapper.toShareChannel(shareTo),
            paths,
            fileType
        )
    }

    private fun saveToAlbum() {
        // Without storage permission it only sends the request and returns.
        // onRequestPermissionsResult calls this method again once the permission is granted.
        if (!PermissionManager.get().hasPermission(Permission.STORAGE)) {
            PermissionManager.get().requestPermissionAsyncInActivity(
                Permission.STORAGE, requireActivity()
            )
            return
        }
        // The completion callback posts to the UI thread and checks the activity again, because
        // the fragment may have been detached by the time the task finishes.
        AddToPhoneTask(imageFilePaths, {
            activity?.runOnUiThread {
                activity?.let {
                    ExportSuccessDialog(it, ShareChannel.ALBUM, true, mFileType = mFileType).show()
                }
            }
        }, mFileType).start(this)
    }

    private fun shareOrSaveToYxbj(shareTo: MagicShareTo, fileType: FileType, paths: ArrayList<String>) {
        // For PDF, every path is merged into one file using the page size from PuzzleSettings. The
        // work runs on the io scheduler and the result is delivered on the main thread. The next
        // step then gets a one-element list with that file's path.
        if (fileType == FileType.PDF) {
            showProgressDialog()
            val setting = PuzzleSettings
            mDisposables.add(
                PdfCreationParams(PuzzleUtil.pageSizeToPdfSize(setting.pageSize))
                    .create(
                        Evernote.getInstance(),
                        paths,
                        true,
                        reqPageSize = setting.pageSize.rectangle
                    )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ file ->
                        hideProgressDialog()
                        val tempFilePaths = ArrayList<String>()
                        tempFilePaths.add(file.absolutePath)
                        handleRealSaveToYxbjOrShare(shareTo, tempFilePaths, fileType)
                    }, {
                        hideProgressDialog()
                        // If PDF creation fails, the user only sees a toast; nothing is shared or
                        // saved.
                        ToastUtils.show(R.string.amsc_toast_generate_pdf_fail, Toast.LENGTH_SHORT)
                    })
            )
        } else {
            handleRealSaveToYxbjOrShare(shareTo, paths, fileType)
        }
    }

    /**
     * Confirming the dialog re-routes the same files to MagicShareTo.OTHERS, which also clears
     * both success-dialog flags in realStartShare.
     */
    private fun showCallSystemShareTip(pathList: ArrayList<String>, fileType: FileType) {
        activity?.also { activity ->
            AlertDialog.Builder(activity)
                .setMessage(R.string.amsc_convert_export_limit)
                .setCancelable(true)
                .setPositiveButton(R.string.amsc_confirm) { _, _ ->
                    realStartShare(MagicShareTo.OTHERS, pathList, fileType)
                }.create().show()
        }
    }

    private fun showProgressDialog() {
        // The dialog is skipped when the activity is gone, finishing or destroyed, which leaves
        // mProgressDialog unchanged.
        activity?.takeIf {
            !it.isFinishing && !it.isDestroyed
        }?.also { activity ->
            mProgressDialog = OcrLoadingDialog(activity).apply {
                show()
            }
        }
    }

    private fun startShare(
        shareTo: MagicShareTo,
        fileType: FileType,
        paths: ArrayList<String>
    ) {
        val realPaths = ArrayList<String>()
        // WECHAT and QQ get only the first image when several images are exported. For example,
        // three image paths sent to WECHAT become [paths[0]]. PDF exports and other channels keep
        // every path.
        if ((shareTo == MagicShareTo.QQ || shareTo == MagicShareTo.WECHAT) &&
            fileType == FileType.IMAGE &&
            paths.size > 1
        ) {
            realPaths.add(paths[0])
        } else {
            realPaths.addAll(paths)
        }

        if (LogForest.isLoggable(Log.INFO, null)) {
            LogForest.log(
                4,
                null,
                null,
                "magic - " + "shareTo = $shareTo, paths = $paths, newPathList = $realPaths"
            )
        }

        checkAudit(shareTo, fileType, realPaths)
    }

    /**
     * Closing is delegated to MagicPuzzleActivity; under any other host activity the call does
     * nothing.
     */
    fun exit() {
        (activity as? MagicPuzzleActivity)?.hideExportFragment()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        mPuzzleWaterMarkUi.initWxQQEmailSwitch()
    }

    override fun onClick(v: View?) {
        v ?: return
        if (imageFilePaths.isEmpty()) {
            ToastUtils.show(R.string.failed_to_import_file, Toast.LENGTH_SHORT)
            return
        }

        // Both AUTO and PDF give PDF here, so any type other than IMAGE gets the tracking label
        // "pdf".
        val currentFileType = if (mFileType == FileType.AUTO) {
            FileType.PDF
        } else {
            mFileType
        }

        val fileType = if (currentFileType == FileType.IMAGE) {
            "pic"
        } else {
            "pdf"
        }
        // Unknown view ids are tracked and handled exactly like the export-to-others button.
        val shareTo = when (v.id) {
            R.id.btn_export_to_wechat -> {
                TrackingHelper.trackEvent("collage_export", "click_export_to_wechat", fileType)
                MagicShareTo.WECHAT
            }
            R.id.btn_save_to_yinxiangbiji -> {
                TrackingHelper.trackEvent("collage_export", "click_save_to_yxbj", fileType)
                MagicShareTo.NOTE
            }
            R.id.btn_export_to_qq -> {
                TrackingHelper.trackEvent("collage_export", "click_export_to_qq", fileType)
                MagicShareTo.QQ
            }
            R.id.btn_export_to_others -> {
                TrackingHelper.trackEvent("collage_export", "click_export_to_others", fileType)
                MagicShareTo.OTHERS
            }
            else -> {
                TrackingHelper.trackEvent("collage_export", "click_export_to_others", fileType)
                MagicShareTo.OTHERS
            }
        }

        // Saving to a note skips the login, binding and audit checks; handleRealSaveToYxbjOrShare
        // handles the missing-account case itself.
        if (shareTo == MagicShareTo.NOTE) {
            shareOrSaveToYxbj(shareTo, currentFileType, imageFilePaths)
        } else {
            checkLoginAndMobile(shareTo, currentFileType, imageFilePaths)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val contentView = inflater.inflate(R.layout.fragment_puzzle_export, container, false)
        // Registration is paired with the unregister call in onDestroy, not onDestroyView, so it
        // spans the whole fragment lifetime.
        RxBus.getDefault().register(this)
        return contentView
    }

    override fun onDestroy() {
        super.onDestroy()
        hideProgressDialog()
        RxBus.getDefault().unregister(this)
        // Disposing cancels any audit or PDF creation still running, so its callbacks cannot touch
        // a destroyed fragment.
        mDisposables.dispose()
    }

    /**
     * Sticky delivery means a message posted while this fragment was not registered is still
     * handled once it registers.
     */
    @RxBusSubscribe(sticky = true)
    @Keep
    fun onReceivePostStickyEvent(msg: Message) {
        if (LogForest.isLoggable(Log.INFO, null)) {
            LogForest.log(Log.INFO, null, null, "magic - " + "onReceivePostStickyEvent msg " + msg)
        }
        msg.obj?.also { obj ->
            when {
                // The WECHAT signal is matched by identity against the enum constant. It re-shares
                // only the first stored path.
                obj === ShareChannel.WECHAT -> {
                    if (imageFilePaths.isEmpty()) {
                        return
                    }
                    ScannerActions.shareFile(requireActivity(), imageFilePaths[0])
                }
                // The save-note results are plain strings compared with equals, and either one
                // just closes the progress dialog opened for the note save.
                obj == "com.obnevio.scannable.action.SAVE_NOTE_FINISH" ||
                    obj == "com.obnevio.scannable.action.SAVE_NOTE_FAILED" -> hideProgressDialog()
            }
        }
        // Removing the sticky Message after handling keeps the same event from being delivered
        // again on the next registration.
        RxBus.getDefault().removeStickyEvent(msg.javaClass)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (PermissionManager
                .get()
                .resolveResult(Permission.STORAGE, permissions, grantResults) ==
            PermissionManager.PermissionState.GRANTED
        ) {
            saveToAlbum()
        }
    }

    override fun onResume() {
        super.onResume()
        // The QQ flag is checked before the WECHAT flag; each flag is reset after its dialog is
        // shown, so the dialog appears once per share.
        if (mShowShareToQQSuccessDialog) {
            activity ?: return
            ExportSuccessDialog(activity!!, ShareChannel.QQ, true).show()
            mShowShareToQQSuccessDialog = false
        }
        if (mShowShareToWeChatSuccessDialog) {
            activity ?: return
            ExportSuccessDialog(activity!!, ShareChannel.WECHAT, true).show()
            mShowShareToWeChatSuccessDialog = false
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // An empty list is not saved, so after recreation initData falls back to the arguments.
        if (!imageFilePaths.isEmpty()) {
            outState.putStringArrayList(SAVE_INSTANCE_FILE_PATH, imageFilePaths)
        }
        super.onSaveInstanceState(outState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The data is loaded before initView, and an empty path list triggers exit before the view
        // is set up.
        initData(savedInstanceState)
        initView()
        TrackingHelper.trackEvent("collage_export", "show", "")
    }

    fun userClickExportViaAlbum() {
        // The album export runs only when UiUtil.checkTwice() returns false.
        if (!UiUtil.checkTwice()) {
            TrackingHelper.trackEvent("collage_export", "click_export_to_album", "")
            saveToAlbum()
        }
    }

    companion object {
        const val TAG = "PuzzleExportFragment"
        const val EXTRA_FILE_PATH = "extra_file_path"
        /**
         * Shares the arguments key, so initData reads the restored list and the original arguments
         * with a single key.
         */
        const val SAVE_INSTANCE_FILE_PATH = EXTRA_FILE_PATH
        fun newInstance(filePaths: ArrayList<String>): PuzzleExportFragment {
            val fragment = PuzzleExportFragment()
            val bundle = Bundle()
            bundle.putStringArrayList(EXTRA_FILE_PATH, filePaths)
            fragment.arguments = bundle
            return fragment
        }
    }
}
