/*
 * Lets the user share or save an identity photo that is downloaded from a URL given in the
 * fragment's arguments. When the view is created, the fragment registers on RxBus, reads its
 * arguments, wires six export buttons and downloads the image with an auth header into a local
 * JPEG. filePath stays empty until that download finishes, so an earlier tap only logs. A click
 * goes to dispatchShare, which sends notes to the save path, album saves to saveToAlbum, and other
 * channels through a login and phone-binding check before sharing. Sticky bus events close the
 * progress dialog after a note save ends or trigger a WeChat file share, and onDestroy hides the
 * dialog and unregisters.
 */
package com.obnevio.scannable

import android.util.Log
import app.selroria.AnalyticsHelper
import android.app.Activity
import android.os.Bundle
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast
import androidx.annotation.Keep
import androidx.fragment.app.Fragment
import com.obnevio.rxbus.RxBus
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.evernote.android.multishotcamera.MagicShareTo
import com.evernote.android.multishotcamera.magic.BindingMobileCallback
import com.evernote.android.multishotcamera.magic.task.AddToPhoneTask
import com.evernote.android.multishotcamera.util.DialogUtils
import com.evernote.android.multishotcamera.util.MagicFileHelper
import com.evernote.android.multishotcamera.view.FileType
import com.evernote.android.permission.Permission
import com.evernote.android.permission.PermissionManager
import com.evernote.ui.helper.AppHelper
import com.evernote.util.FeatureConfig
import com.evernote.util.FileUtils2
import com.evernote.util.ServiceLocator
import com.evernote.util.ToastUtils
import com.obnevio.library.ocr.ui.OcrLoadingDialog
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.scannable.share.ShareChannel
import com.obnevio.scannable.share.ShareChannelMapper
import java.io.File
import java.util.ArrayList
import app.logging.LogForest
import com.evernote.android.bitmap.ImageFormat2
import identity.photo.config.PhotoConfig
import scannable.access.ScannerActions

class IdentityShareFragment : Fragment(), View.OnClickListener {
    /**
     * These three flags are set when a share to their channel starts; any other channel clears all
     * of them.
     */
    private var qqShared: Boolean = false
    private var wechatShared: Boolean = false
    private var emailShared: Boolean = false
    /**
     * Shown only while a note save runs; the bus events in onReceivePostStickyEvent close it.
     */
    private var progressDialog: OcrLoadingDialog? = null
    private var shareUrl: String? = ""
    /**
     * When true, the downloaded photo is written to the album as soon as the copy finishes,
     * without waiting for a tap.
     */
    private var needAutoSave = false

    /**
     * Local path of the downloaded copy. It stays empty until onResourceReady sets it, and both
     * dispatchShare and the WeChat event return early while it is empty.
     */
    private var filePath: String? = ""
    /**
     * Set from a generated name on download and reused as the note title. The resource fallback
     * applies only when it is null, so an empty name is used as is.
     */
    private var fileName: String? = ""

    /**
     * Wraps the single downloaded file in a list. Note saves skip checkLoginAndMobile because the
     * note branch checks login itself, and album saves need no account at all.
     */
    private fun dispatchShare(shareTo: MagicShareTo) {
        if (filePath.isNullOrEmpty()) {
            if (LogForest.isLoggable(Log.INFO, null)) {
                LogForest.log(Log.INFO, null, null, "magic - identity filePath is null")
            }
            return
        }
        val filePaths = ArrayList<String>()
        filePaths.add(filePath!!)
        when (shareTo) {
            MagicShareTo.NOTE -> shareOrSaveToYxbj(shareTo, FileType.IMAGE, filePaths)
            MagicShareTo.ALBUM -> saveToAlbum()
            else -> checkLoginAndMobile(shareTo, FileType.IMAGE, filePaths)
        }
    }

    /**
     * If no account is active, a login dialog is shown and nothing is shared. With phone binding
     * enabled, the share runs only from the asynchronous onSuccess when the phone is bound. An
     * unbound phone gets the binding dialog, and onError shows a network toast. With binding
     * disabled, the share goes ahead at once.
     */
    private fun checkLoginAndMobile(
        shareTo: MagicShareTo,
        fileType: FileType,
        filePaths: ArrayList<String>
    ) {
        // 检查有没有登录
        if (!ServiceLocator.accountManager().hasActiveAccount()) {
            // 显示登录界面
            DialogUtils.showLoginDialogForExport(
                activity,
                "certi",
                "login_for_certificate_audit"
            )
            return
        }
        if (FeatureConfig.isPhoneShareBindingEnabled()) {
            ScannerActions.verifyMobileBinding(object : BindingMobileCallback {
                override fun onError() {
                    ToastUtils.makeToast(
                        com.evernote.android.multishotcamera.R.string.amsc_one_click_login_network_unavailable,
                        Toast.LENGTH_LONG
                    ).show()
                }

                override fun onSuccess(isBindPhone: Boolean) {
                    if (LogForest.isLoggable(Log.INFO, null)) {
                        LogForest.log(Log.INFO, null, null, "magic - isBindPhone = $isBindPhone")
                    }
                    if (isBindPhone) {
                        shareOrSaveToYxbj(shareTo, fileType, filePaths)
                    } else {
                        DialogUtils.showBindMobileDialog(activity, "certi")
                    }
                }

            })
        } else {
            shareOrSaveToYxbj(shareTo, fileType, filePaths)
        }
    }

    private fun handleRealSaveToYxbjOrShare(
        shareTo: MagicShareTo,
        filePaths: ArrayList<String>,
        fileType: FileType
    ) {
        // Album saves never reach this method, because dispatchShare routes them straight to
        // saveToAlbum.
        when (shareTo) {
            MagicShareTo.NOTE -> {
                // 检查有没有登录
                if (!ServiceLocator.accountManager().hasActiveAccount()) {
                    // 显示登录界面
                    AppHelper.launchLoginOrToast(requireActivity(), "save_to_yxbj")
                } else {
                    // The dialog is closed later by the SAVE_NOTE_FINISH or SAVE_NOTE_FAILED bus
                    // event, not by this method.
                    showProgressDialog()
                    val realNoteName = fileName ?: resources.getString(R.string.amsc_id_photo_type)
                    ScannerActions.shareImages(filePaths, realNoteName, "pdf_format_conv")
                }
            }
            else -> {
                // The outer else covers every non-note channel, so this inner when records which
                // channel was used before the shared shareFiles call.
                when (shareTo) {
                    MagicShareTo.WECHAT -> wechatShared = true
                    MagicShareTo.QQ -> qqShared = true
                    MagicShareTo.EMAIL -> emailShared = true
                    else -> {
                        wechatShared = false
                        qqShared = false
                        emailShared = false
                    }
                }
                // The MagicShareTo value is mapped to a ShareChannel so one shareFiles call serves
                // every non-note channel.
                ScannerActions.shareFiles(
                    activity,
                    ShareChannelMapper.toShareChannel(shareTo),
                    filePaths,
                    fileType
                )
            }
        }
    }

    /**
     * The field is cleared only when the dialog was showing, so a second call, or a call with no
     * dialog, does nothing.
     */
    private fun hideProgressDialog() {
        val dialog = progressDialog

        if (dialog != null && dialog.isShowing) {
            dialog.dismiss()
            progressDialog = null
        }
    }

    private fun initView() {
        // If the view is gone, no listeners are attached, but the download below still starts.
        view?.let {
            it.findViewById<LinearLayout?>(R.id.amsc_export_via_evernote)?.setOnClickListener(this)
            it.findViewById<LinearLayout?>(R.id.amsc_export_via_wechat)?.setOnClickListener(this)
            it.findViewById<LinearLayout?>(R.id.amsc_export_via_qq)?.setOnClickListener(this)
            it.findViewById<LinearLayout?>(R.id.amsc_export_via_email)?.setOnClickListener(this)
            it.findViewById<LinearLayout?>(R.id.amsc_export_via_album)?.setOnClickListener(this)
            it.findViewById<LinearLayout?>(R.id.amsc_export_via_others)?.setOnClickListener(this)
        }

        // Without a URL there is nothing to download, so filePath stays empty and every share tap
        // just logs.
        val realUrl = shareUrl
        if (realUrl == null || realUrl.isEmpty()) {
            if (LogForest.isLoggable(Log.ERROR, null)) {
                LogForest.log(Log.ERROR, null, null, "magic - shareUrl is null")
            }
            return
        }
        // The image is fetched as a file with an "auth" header taken from the photo config token.
        // submit() starts the load without a view target, so the listener below does all the work.
        Glide.with(this)
            .asFile()
            .load(
                GlideUrl(
                    realUrl,
                    LazyHeaders.Builder().addHeader("auth", PhotoConfig.PhotoConfigHolder.obtain().getToken()).build()
                )
            )
            .listener(object :
                RequestListener<File> {
                override fun onResourceReady(
                    resource: File?,
                    model: Any?,
                    target: Target<File>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean,
                ): Boolean {
                    if (LogForest.isLoggable(Log.INFO, null)) {
                        LogForest.log(Log.INFO, null, null, "magic - onResourceReady resource:${resource?.path}")
                    }
                    fileName = MagicFileHelper.createIdentitySavedFileName()
                    if (LogForest.isLoggable(Log.INFO, null)) {
                        LogForest.log(Log.INFO, null, null, "magic - fileName:${fileName}")
                    }
                    val targetFile =
                        File(MagicFileHelper.getIdentityDir(), fileName + ImageFormat2.JPEG.extension)
                    FileUtils2.copyFile(resource, targetFile)
                    // filePath is assigned only after the copy, so a share cannot start on a
                    // half-written file.
                    filePath = targetFile.path
                    if (needAutoSave) {
                        saveToAlbum()
                    }
                    // Returning true tells Glide the listener handled the result, so the submitted
                    // target is not given the file.
                    return true
                }

                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<File>?,
                    isFirstResource: Boolean,
                ): Boolean {
                    if (LogForest.isLoggable(Log.ERROR, null)) {
                        LogForest.log(Log.ERROR, null, null, "magic - onLoadFailed e:$e")
                    }
                    // Returning false lets Glide pass the failure on; filePath stays empty, so
                    // later share taps only log.
                    return false
                }

            })
            .submit()
    }

    private fun saveToAlbum() {
        // Without storage permission, a request is made instead, and onRequestPermissionsResult
        // calls this method again once the permission is granted.
        if (PermissionManager.get().hasPermission(Permission.STORAGE)) {
            // The completion callback goes through showSaveToastOnUiThread so the toast appears on
            // the main thread, whichever thread the task calls back on.
            AddToPhoneTask(filePath, { showSaveToastOnUiThread() }, FileType.IMAGE).start(this)
        } else {
            PermissionManager.get()
                .requestPermissionAsyncInActivity(Permission.STORAGE, requireActivity())
        }
    }

    private fun showSaveToastOnUiThread() {
        // requireActivity throws IllegalStateException if the fragment is no longer attached when
        // the task finishes.
        requireActivity().runOnUiThread { showSaveToast() }
    }

    private fun showSaveToast() {
        ToastUtils.show(R.string.identity_save_tip, Toast.LENGTH_SHORT)
    }

    private fun shareOrSaveToYxbj(
        shareTo: MagicShareTo,
        fileType: FileType,
        filePaths: ArrayList<String>
    ) {
        handleRealSaveToYxbjOrShare(shareTo, filePaths, fileType)
    }

    private fun showProgressDialog() {
        val requestActivity: Activity? = activity
        // No dialog is shown over a missing, finishing or destroyed activity. progressDialog then
        // stays null, so hideProgressDialog does nothing.
        if (requestActivity == null || requestActivity.isFinishing || requestActivity.isDestroyed) {
            return
        }

        progressDialog = OcrLoadingDialog(requestActivity)
        progressDialog?.show()
    }

    /**
     * Each button id maps to one channel and one analytics event. Any unknown id is treated like
     * the "others" button, with the same event.
     */
    override fun onClick(view: View?) {
        if (view == null) {
            return
        }

        val shareTo: MagicShareTo
        when (view.id) {
            R.id.amsc_export_via_qq -> {
                AnalyticsHelper.trackEvent("id_photo_share", "click_export_to_qq")
                shareTo = MagicShareTo.QQ
            }
            R.id.amsc_export_via_wechat -> {
                AnalyticsHelper.trackEvent("id_photo_share", "click_export_to_wechat")
                shareTo = MagicShareTo.WECHAT
            }
            R.id.amsc_export_via_evernote -> {
                AnalyticsHelper.trackEvent("id_photo_share", "click_save_to_yxbj")
                shareTo = MagicShareTo.NOTE
            }
            R.id.amsc_export_via_email -> {
                AnalyticsHelper.trackEvent("id_photo_share", "click_export_to_mail")
                shareTo = MagicShareTo.EMAIL
            }
            R.id.amsc_export_via_album -> {
                AnalyticsHelper.trackEvent("id_photo_share", "click_export_to_album")
                shareTo = MagicShareTo.ALBUM
            }
            R.id.amsc_export_via_others -> {
                AnalyticsHelper.trackEvent("id_photo_share", "click_export_to_others")
                shareTo = MagicShareTo.OTHERS
            }
            else -> {
                AnalyticsHelper.trackEvent("id_photo_share", "click_export_to_others")
                shareTo = MagicShareTo.OTHERS
            }
        }
        dispatchShare(shareTo)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.amsc_fragment_share, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Hiding the dialog here keeps it from outliving the fragment if a note save never reports
        // back.
        hideProgressDialog()
        // Unregistering stops bus events from reaching a destroyed fragment, which matches the
        // register call in onViewCreated.
        RxBus.getDefault().unregister(this)
    }

    @RxBusSubscribe(sticky = true)
    @Keep
    fun onReceivePostStickyEvent(msg: Message) {
        if (LogForest.isLoggable(Log.INFO, null)) {
            LogForest.log(Log.INFO, null, null, "magic - onReceivePostStickyEvent , $msg")
        }
        // msg.obj decides the action. A WECHAT channel object shares the downloaded file directly,
        // and either note-save result string closes the progress dialog.
        when (msg.obj) {
            ShareChannel.WECHAT -> {
                val filePaths = ArrayList<String>()
                if (this.filePath.isNullOrEmpty()) {
                    return
                }
                filePaths.add(this.filePath!!)
                ScannerActions.shareFile(requireActivity(), filePaths[0])
            }
            "com.obnevio.scannable.action.SAVE_NOTE_FINISH", "com.obnevio.scannable.action.SAVE_NOTE_FAILED" -> {
                hideProgressDialog()
            }
            else -> {
            }
        }
        RxBus.getDefault().post((msg as Any).javaClass)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray,
    ) {
        // Only the storage permission is resolved, whatever the request code. A grant retries
        // saveToAlbum so the pending save completes, and a denial does nothing.
        val resolveResult =
            PermissionManager.get().resolveResult(Permission.STORAGE, permissions, grantResults)
        if (resolveResult == PermissionManager.PermissionState.GRANTED) {
            saveToAlbum()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registration comes before initView, so a sticky event can arrive before the download has
        // set filePath; the WeChat branch then returns without sharing.
        RxBus.getDefault().register(this)
        shareUrl = arguments?.getString(KEY_SHARE_URL)
        // If no arguments were given, shareUrl becomes null and needAutoSave false, so initView
        // logs and skips the download.
        needAutoSave = arguments?.getBoolean(KEY_NEED_AUTO_SAVE, false) ?: false
        initView()
    }

    companion object {
        private const val KEY_SHARE_URL = "share_url"
        private const val KEY_NEED_AUTO_SAVE = "need_auto_save"
        /**
         * Stores the URL and auto-save flag under the keys that onViewCreated reads back. A null
         * URL is stored as is and leads to no download.
         */
        fun newInstance(shareUrl: String?, autoSave: Boolean): IdentityShareFragment {
            return IdentityShareFragment().apply {
                arguments = Bundle().apply {
                    putString(KEY_SHARE_URL, shareUrl)
                    putBoolean(KEY_NEED_AUTO_SAVE, autoSave)
                }

            }
        }
    }
}
