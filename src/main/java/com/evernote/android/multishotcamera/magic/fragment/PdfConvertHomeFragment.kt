/*
 * Offers the entry points for PDF conversion: picking PDF files on the device, opening a WeChat
 * mini program for upload, and opening conversion history with index 0 or 1. Local picking first
 * checks storage permission, then starts a system chooser. The picked files return through
 * onActivityResult and go to the shared ConvertPresenter while an importing dialog is shown. When
 * a permission request returns, onRequestPermissionsResult retries the pick or opens an
 * explanation screen. Destroying the view hides the dialog and disposes the presenter, the same
 * dispose call the dialog's cancel button makes.
 */
package com.evernote.android.multishotcamera.magic.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.evernote.android.multishotcamera.PreviewInfo
import com.evernote.android.multishotcamera.ScanFileType
import com.evernote.android.multishotcamera.database.Convert
import com.evernote.android.multishotcamera.magic.BaseMagicCameraActivity
import com.evernote.android.multishotcamera.magic.share.ShareUtil
import com.evernote.android.multishotcamera.magic.towrod.ConvertHistoryActivity
import com.evernote.android.multishotcamera.magic.towrod.ConvertPresenter
import com.evernote.android.multishotcamera.magic.towrod.dialog.ImportingDialog
import com.evernote.android.multishotcamera.magic.towrod.dialog.PdfExceedMaxSizeDialog
import com.evernote.android.permission.Permission
import com.evernote.android.permission.PermissionManager
import com.evernote.messages.PermissionExplanationActivity
import com.evernote.ui.helper.AppHelper
import com.evernote.util.IntentUriUtil
import com.evernote.util.ServiceLocator
import com.evernote.util.ToastUtils
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.obnevio.ocr.base.BaseFragment
import com.obnevio.scannable.R
import com.obnevio.scannable.TrackingHelper
import com.obnevio.scannable.wxapi.WechatApiHolder
import app.logging.LogForest

class PdfConvertHomeFragment : BaseFragment(), View.OnClickListener {

    companion object {
        const val TAG = "PdfConvertHomeFragment"
        private const val REQUEST_CODE_ATTACH = 101
    }

    /**
     * Set in onAttach by casting the host context; a host that is not a BaseMagicCameraActivity
     * makes that cast throw ClassCastException.
     */
    private var mActivity: BaseMagicCameraActivity? = null
    /**
     * Created lazily by showImportingDialog and reused until hideImportingDialog dismisses a
     * showing dialog and clears the field.
     */
    private var mImportingDialog: ImportingDialog? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mActivity = context as BaseMagicCameraActivity
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // PDF conversion home layout
        return inflater.inflate(R.layout.amsc_fragment_pdf_convert, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        hideImportingDialog()
        ConvertPresenter.instance.dispose()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Tracks a show event each time the fragment becomes visible after being hidden.
        if (!hidden) {
            TrackingHelper.trackEvent("pdf_format_conv", "show_pdf_conv_home", "")
        }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.pdf_local_translate -> {
                attachFile()
            }
            R.id.pdf_wechat_translate -> {
                jumpToWXImport()
            }
            R.id.cl_convert_history_pdf -> {
                // The PDF entry opens history with index 0 and the converted entry with index 1.
                ConvertHistoryActivity.start(mActivity, 0)
            }
            R.id.cl_convert_history_converted -> {
                ConvertHistoryActivity.start(mActivity, 1)
            }
            else -> {
                // do nothing
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        if (LogForest.isLoggable(Log.INFO, null)) {
            LogForest.log(
                Log.INFO, null, null,
                "onActivityResult requestCode = $requestCode, resultCode = $resultCode, intent = $intent"
            )
        }
        // Cancelled or failed results return here, before super is called and before the request
        // code is checked.
        if (resultCode != Activity.RESULT_OK) return
        super.onActivityResult(requestCode, resultCode, intent)
        if (requestCode == REQUEST_CODE_ATTACH) {
            addAttachmentsFromIntent(intent)
        }
    }

    private fun initView() {
        view?.findViewById<View>(R.id.pdf_local_translate)?.setOnClickListener(this)
        view?.findViewById<View>(R.id.pdf_wechat_translate)?.setOnClickListener(this)
        view?.findViewById<ConstraintLayout>(R.id.cl_convert_history_pdf)?.setOnClickListener(this)
        view?.findViewById<ConstraintLayout>(R.id.cl_convert_history_converted)?.setOnClickListener(this)
    }

    /**
     * 选择文件
     */
    private fun attachFile() {
        TrackingHelper.trackEvent("pdf_format_conv", "click_file_phone", "home")
        // Without storage permission this only starts the request; the chooser opens later, from
        // onRequestPermissionsResult, once the permission is granted.
        if (!PermissionManager.get().hasPermission(Permission.STORAGE)) {
            PermissionManager.get()
                .requestPermissionAsyncInActivity(Permission.STORAGE, mActivity)
        } else {
            // chooser title: R.string.select_a_file_from
            val chooser = Intent.createChooser(
                getAttachFileIntent(),
                resources.getString(R.string.attach_file_chooser_title)
            )
            // If starting the chooser throws, the exception is only logged and no file pick
            // happens.
            try {
                startActivityForResult(chooser, REQUEST_CODE_ATTACH)
            } catch (e: Exception) {
                if (LogForest.isLoggable(Log.INFO, null)) {
                    LogForest.log(Log.INFO, null, null, "attachFile exception: $e")
                }
            }
        }
    }

    /**
     * 跳转到微信拉起小程序
     */
    private fun jumpToWXImport() {
        TrackingHelper.trackEvent("pdf_format_conv", "click_file_weixin", "home")
        // A signed-out user gets an extra sign-in tracking event and is sent to login or shown a
        // toast instead of WeChat.
        if (!ServiceLocator.accountManager().hasActiveAccount()) {
            TrackingHelper.trackEvent(
                "scannable",
                "click_signin_save_to_YXBJ",
                "yx-scannable-savesuccessful"
            )
            AppHelper.launchLoginOrToast(activity, "save_to_yxbj")
        } else {
            if (WechatApiHolder.isWechatInstalled(WechatApiHolder.getApi(), context)) {
                // The current account's userId becomes a query parameter: userId 42 gives
                // "pages/upload/upload?userID=42".
                val userGuid = ServiceLocator.accountManager().currentAccount.getAccountInfo().userId
                val path = "pages/upload/upload?userID=$userGuid"
                val req = WXLaunchMiniProgram.Req().also {
                    // 小程序原始 id
                    it.userName = "MINI_PROGRAM_ORIGINAL_ID"
                    // 拉起小程序页面的可带参路径
                    it.path = path
                    it.miniprogramType = ShareUtil.miniProgramType()
                }
                WechatApiHolder.getApi().sendReq(req)
            } else {
                ToastUtils.showLong(R.string.messaging_app_not_installed)
            }
        }
    }

    private fun getAttachFileIntent(): Intent {
        // Lets the picker return several PDFs at once, limited by CATEGORY_OPENABLE to content
        // that can be opened as a stream.
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.type = "application/pdf"
        return intent
    }

    private fun showImportingDialog() {
        val activity = activity ?: return
        // An existing dialog is reused, so repeated imports do not create a second dialog while
        // one is held.
        mImportingDialog ?: run {
            mImportingDialog = ImportingDialog(activity, mCancelListener)
        }
        mImportingDialog?.show()
    }

    private fun hideImportingDialog() {
        // The field is cleared only when the dialog was showing; a held but hidden dialog is kept
        // for reuse.
        mImportingDialog?.let {
            if (it.isShowing) {
                it.dismiss()
                mImportingDialog = null
            }
        }
    }

    private fun addAttachmentsFromIntent(intent: Intent?) {
        if (intent == null) return
        // The cast requires the helper to return an ArrayList; any other List type throws
        // ClassCastException here.
        val uris = IntentUriUtil.getShareUrisWithMimes(intent) as ArrayList<IntentUriUtil.SharedItem>
        // With no shared items, no dialog is shown and the presenter is not called.
        if (uris.isEmpty()) {
            return
        }
        showImportingDialog()
        ConvertPresenter.instance.addConvertFromAttachment(
            uris,
            object : ConvertPresenter.AddConvertCallback {
                override fun onSuccess(result: Pair<ArrayList<Convert>, ArrayList<Convert>>) {
                    if (LogForest.isLoggable(Log.INFO, null)) {
                        LogForest.log(
                            Log.INFO, null, null,
                            "addAttachments success converts = ${result.first}"
                        )
                    }
                    hideImportingDialog()
                    // A non-empty second list shows the PdfExceedMaxSizeDialog of type IMPORT
                    // instead of opening history. For example, three files with one of them in the
                    // second list give the dialog; with an empty second list history opens.
                    if (result.second.size > 0) {
                        // If the fragment has already lost its activity, neither the dialog nor
                        // history appears.
                        val activity = activity ?: return
                        PdfExceedMaxSizeDialog(activity, PdfExceedMaxSizeDialog.Type.IMPORT).show()
                    } else {
                        ConvertHistoryActivity.start(activity)
                    }
                }
            }
        )
    }

    private val mCancelListener = object : ImportingDialog.OnCancelListener {
        override fun onCancelClick() {
            ConvertPresenter.instance.dispose()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The result is ignored unless PreviewInfo.scanFileType is PDF_CONVERT, so this fragment
        // reacts only in PDF conversion mode.
        if (ScanFileType.PDF_CONVERT != PreviewInfo.scanFileType) {
            return
        }
        // GRANTED runs attachFile again to open the chooser. EXPLAIN and DENIED open the
        // explanation screen with different explanations, and any other state does nothing.
        when (PermissionManager.get().resolveResult(Permission.STORAGE, permissions, grantResults)) {
            PermissionManager.PermissionState.GRANTED -> attachFile()
            PermissionManager.PermissionState.EXPLAIN -> PermissionExplanationActivity.launchFromSupportFragment(
                this,
                PermissionExplanationActivity.Explanation.STORAGE_REQUIRED
            )
            PermissionManager.PermissionState.DENIED -> PermissionExplanationActivity.launchFromSupportFragment(
                this,
                PermissionExplanationActivity.Explanation.STORAGE_REQUIRED_DENIED
            )
            else -> {
                // ignore
            }
        }
    }
}
