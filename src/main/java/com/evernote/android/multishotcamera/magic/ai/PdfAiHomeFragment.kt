/*
 * Runs the PDF AI home screen, where each entry imports PDFs from the phone, opens a WeChat mini
 * program for upload, opens a help page or opens the conversion history. Phone import and WeChat
 * import both need an active account and run as lambdas handed to EverAiUtils.tryStartAI. Phone
 * import also needs storage permission, and onRequestPermissionsResult calls attachFile again once
 * it is granted. Picked files come back through onActivityResult and go to ConvertPresenter while
 * an ImportingDialog is shown; cancelling that dialog disposes the presenter. The remaining AI
 * usage count arrives as a sticky RxBus AiRequestLimit event after
 * PdfAiTrialStatus.checkAiRequestLimit, so the subscription follows the view's lifetime.
 */
package com.evernote.android.multishotcamera.magic.ai

import android.app.Activity
import android.widget.Toast
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.annotation.Keep
import androidx.constraintlayout.widget.ConstraintLayout

import com.evernote.android.multishotcamera.PreviewInfo
import com.evernote.android.multishotcamera.ScanFileType
import com.evernote.android.multishotcamera.database.Convert
import com.evernote.android.multishotcamera.magic.BaseMagicCameraActivity
import com.evernote.android.multishotcamera.magic.ai.bean.AiRequestLimit
import com.evernote.android.multishotcamera.magic.ai.http.PdfAiTrialStatus
import com.evernote.android.multishotcamera.magic.ai.utils.EverAiUtils
import com.evernote.android.multishotcamera.magic.share.ShareUtil
import com.evernote.android.multishotcamera.magic.towrod.ConvertHistoryActivity
import com.evernote.android.multishotcamera.magic.towrod.ConvertPresenter
import com.evernote.android.multishotcamera.magic.towrod.dialog.ImportingDialog
import com.evernote.android.multishotcamera.magic.towrod.dialog.PdfExceedMaxSizeDialog
import com.evernote.android.permission.Permission
import com.evernote.android.permission.PermissionManager
import com.evernote.messages.PermissionExplanationActivity
import com.evernote.ui.helper.UiHelper
import com.evernote.util.ServiceLocator
import com.evernote.util.IntentUriUtil
import com.evernote.util.ToastUtils
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.obnevio.ocr.base.BaseFragment
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.scannable.R
import com.obnevio.scannable.TrackingHelper
import com.obnevio.scannable.wxapi.WechatApiHolder

import com.obnevio.rxbus.RxBus
import app.logging.LogForest

class PdfAiHomeFragment : BaseFragment(), View.OnClickListener {

    companion object {
        const val TAG: String = "PdfAiHomeFragment"
        private const val REQUEST_CODE_ATTACH = 101
    }

    /**
     * Set in onAttach by casting the host context, so attaching to any other activity type throws
     * ClassCastException.
     */
    private var mActivity: BaseMagicCameraActivity? = null

    /**
     * Created on demand by showImportingDialog and set back to null by hideImportingDialog, so an
     * import after a dismissal builds a new dialog.
     */
    private var mImportingDialog: ImportingDialog? = null

    /**
     * Cancelling the importing dialog disposes the shared ConvertPresenter instance, the same call
     * that onDestroyView makes.
     */
    private val mCancelListener = object : ImportingDialog.OnCancelListener {
        override fun onCancelClick() {
            ConvertPresenter.instance.dispose()
        }
    }

    /**
     * Remaining-usage label and its divider, hidden in initView and on resume without an account,
     * and shown only when onReceiveAiRequestLimit gets data.
     */
    private var aiExperienceCount: TextView? = null
    private var aiExperienceDivider: View? = null

    /**
     * Lazy, so the helper is built on its first use in onViewCreated or onResume.
     */
    private val pdfAiTrialStatus by lazy { PdfAiTrialStatus() }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mActivity = context as BaseMagicCameraActivity
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Registration is paired with the unregister call in onDestroyView, so subscriptions
        // follow the view rather than the fragment.
        RxBus.getDefault().register(this)
        return inflater.inflate(R.layout.fragment_openpdfai_home, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        RxBus.getDefault().unregister(this)
        // Hides any importing dialog and disposes presenter work along with the view, so neither
        // outlives it.
        hideImportingDialog()
        ConvertPresenter.instance.dispose()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        // Returns nothing; the limit is read from the AiRequestLimit event handled in
        // onReceiveAiRequestLimit.
        pdfAiTrialStatus.checkAiRequestLimit()
    }

    private fun initView() {
        view?.findViewById<View>(R.id.rl_item_attach_file)?.setOnClickListener(this)
        view?.findViewById<View>(R.id.rl_item_wx)?.setOnClickListener(this)
        view?.findViewById<View>(R.id.rl_item_help)?.setOnClickListener(this)
        view?.findViewById<ConstraintLayout>(R.id.cl_convert_history_pdf)?.setOnClickListener(this)

        aiExperienceCount = view?.findViewById(R.id.tv_ai_experience_count)
        aiExperienceDivider = view?.findViewById(R.id.view_ai_experience_count_divider)
        // Hidden until a usage limit is received, so no count shows before there is data.
        aiExperienceCount?.visibility = View.GONE
        aiExperienceDivider?.visibility = View.GONE
    }

    override fun onClick(target: View?) {
        when (target?.id) {
            R.id.rl_item_attach_file -> {
                // Signed-out users go to sign-in with a source tag that differs per entry point,
                // and the import does not start.
                if (!ServiceLocator.accountManager().hasActiveAccount()) {
                    UiHelper.launchSignIn(getActivity(), "pdf_ai_import_from_phone")
                    return
                }
                // attachFile runs only through the lambda given to EverAiUtils.tryStartAI, not
                // directly.
                EverAiUtils.tryStartAI(requireActivity()) { attachFile() }
            }

            R.id.rl_item_wx -> {
                if (!ServiceLocator.accountManager().hasActiveAccount()) {
                    UiHelper.launchSignIn(getActivity(), "pdf_ai_import_from_wechat")
                    return
                }
                EverAiUtils.tryStartAI(requireActivity()) { jumpToWXImport() }
            }

            R.id.rl_item_help -> {
                trackEvent("click_help", "")
                PdfAiApolloUtil.launchInnerWeb(context, "https://www.app.example/l/Tq4")
            }

            R.id.cl_convert_history_pdf -> {
                ConvertHistoryActivity.start(mActivity, 0)
            }
        }
    }

    private fun attachFile() {
        trackEvent("click_file_phone", "home")
        // Without storage access the permission is requested and the method returns; on GRANTED,
        // onRequestPermissionsResult calls attachFile again, and that call gets past this check.
        if (!PermissionManager.get().hasPermission(Permission.STORAGE)) {
            // No access to storage yet - request it
            PermissionManager.get().requestPermissionAsyncInActivity(Permission.STORAGE, mActivity)
            return
        }
        val request = getAttachFileIntent()
        // A chooser lets the user pick which app supplies the files.
        val intent = Intent.createChooser(request, resources.getString(R.string.select_a_file_from))
        try {
            // Started from the fragment so that the result reaches this fragment's
            // onActivityResult with REQUEST_CODE_ATTACH; if the start throws, the error is only
            // logged.
            startActivityForResult(intent, REQUEST_CODE_ATTACH)
        } catch (e: Exception) {
            val log = LogForest
            if (log.isLoggable(4, null)) {
                log.log(4, null, null, "attachFile exception: $e")
            }
        }
    }

    private fun getAttachFileIntent(): Intent {
        // Asks for openable PDF documents and allows picking several at once, but only the first
        // converted file is later opened in chat.
        val i = Intent("android.intent.action.GET_CONTENT")
        i.putExtra("android.intent.extra.ALLOW_MULTIPLE", true)
        i.addCategory("android.intent.category.OPENABLE")
        i.type = "application/pdf"
        return i
    }

    private fun jumpToWXImport() {
        trackEvent("click_file_weixin", "home")
        // The account is checked again here; without one, the user is sent to sign-in with a
        // save-specific tag and tracking event.
        if (!ServiceLocator.accountManager().hasActiveAccount()) {
            TrackingHelper.trackEvent("scannable", "click_signin_save_to_YXBJ", "yx-scannable-savesuccessful")
            UiHelper.launchSignIn(getActivity(), "save_to_yxbj")
        } else {
            // Without WeChat installed nothing is sent, and a short toast explains why.
            if (!WechatApiHolder.isWechatInstalled(WechatApiHolder.getApi(), context)) {
                ToastUtils.show(R.string.md_openpdf_wechat_is_not_installed, Toast.LENGTH_SHORT)
                return
            }
            val userId = ServiceLocator.accountManager().getActiveOrDefault().getAccountInfo().getUserId()
            val appUsername = "MINI_PROGRAM_USERNAME"
            // The mini program page receives the active user's id as a query parameter; for
            // example, user id abc gives pages/upload/upload?userID=abc.
            val path = String.format("pages/upload/upload?userID=%s", userId)
            val req = WXLaunchMiniProgram.Req()
            req.userName = appUsername
            req.path = path
            req.miniprogramType = ShareUtil.miniProgramType()
            WechatApiHolder.getApi().sendReq(req)
        }
    }

    private fun tryStartAIChat(convert: Convert) {
        EverAiUtils.tryStartAIChat(requireActivity(), convert, true)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val log = LogForest
        if (log.isLoggable(4, null)) {
            log.log(4, null, null, "onActivityResult requestCode = $requestCode, resultCode = $resultCode, intent = $data")
        }
        // Any result other than RESULT_OK stops here, so a cancelled picker imports nothing.
        if (resultCode != Activity.RESULT_OK) {
            return
        }

        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            REQUEST_CODE_ATTACH -> {
                addAttachmentsFromIntent(data)
            }
        }
    }

    private fun addAttachmentsFromIntent(data: Intent?) {
        if (data == null) {
            return
        }
        val attachments = IntentUriUtil.getShareUrisWithMimes(data) as ArrayList<IntentUriUtil.SharedItem>
        // An empty pick returns before the importing dialog is shown.
        if (attachments.isEmpty()) {
            return
        }
        // The dialog is shown before the presenter starts and is hidden in onSuccess or through
        // cancel in mCancelListener.
        showImportingDialog()
        ConvertPresenter.instance
            .addConvertFromAttachment(attachments, object : ConvertPresenter.AddConvertCallback {
                override fun onSuccess(result: Pair<ArrayList<Convert>, ArrayList<Convert>>) {
                    val log = LogForest
                    if (log.isLoggable(4, null)) {
                        log.log(4, null, null, "addAttachments success converts = ${result.first}")
                    }
                    hideImportingDialog()
                    // When result.second has any entry, the exceed-max-size dialog is shown and no
                    // chat starts, even if result.first is not empty; for example, first=[a] with
                    // second=[b] shows only the dialog.
                    if (result.second.size > 0) {
                        // getActivity is null once the fragment is detached, and then the dialog
                        // is skipped.
                        val activity = getActivity() ?: return
                        PdfExceedMaxSizeDialog(activity, PdfExceedMaxSizeDialog.Type.AI_IMPORT).show()
                    } else {
                        // When several files are converted, only the first is opened in an AI
                        // chat.
                        if (result.first.isNotEmpty()) {
                            val convert = result.first[0]
                            tryStartAIChat(convert)
                        }
                    }
                }
            })
    }

    private fun showImportingDialog() {
        val activity = getActivity() ?: return
        // An existing dialog is reused, so repeated imports do not create a second one.
        if (mImportingDialog == null) {
            mImportingDialog = ImportingDialog(activity, mCancelListener)
        }
        mImportingDialog?.show()
    }

    private fun hideImportingDialog() {
        // The reference is cleared only if the dialog was showing; one that is not showing is kept
        // for reuse by showImportingDialog.
        if (mImportingDialog?.isShowing == true) {
            mImportingDialog?.dismiss()
            mImportingDialog = null
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Results are acted on only while PreviewInfo.scanFileType is PDF_AI; for any other type
        // this returns without doing anything.
        if (PreviewInfo.scanFileType != ScanFileType.PDF_AI) return
        when (PermissionManager.get().resolveResult(Permission.STORAGE, permissions, grantResults)) {
            PermissionManager.PermissionState.GRANTED -> {
                // Granting repeats the original tap by calling attachFile again.
                attachFile()
            }

            PermissionManager.PermissionState.EXPLAIN -> {
                // EXPLAIN and DENIED open different explanation screens; any other state does
                // nothing.
                PermissionExplanationActivity.launchFromSupportFragment(this, PermissionExplanationActivity.Explanation.STORAGE_REQUIRED)
            }

            PermissionManager.PermissionState.DENIED -> {
                PermissionExplanationActivity.launchFromSupportFragment(this, PermissionExplanationActivity.Explanation.STORAGE_REQUIRED_DENIED)
            }

            else -> {}
        }
    }

    private fun trackEvent(action: String, label: String) {
        // All events from this screen share one category, and the label holds the entry point,
        // such as home.
        TrackingHelper.trackEvent("pdf_format_conv_ai", action, label);
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Fires when the fragment is shown again through show/hide; onHiddenChanged is not called
        // when the fragment is first added.
        if (!hidden) {
            trackEvent("show_pdf_conv_home", "")
        }
    }

    @RxBusSubscribe(sticky = true)
    @Keep
    fun onReceiveAiRequestLimit(aiRequestLimit: AiRequestLimit?) {
        val log = LogForest
        if (log.isLoggable(4, null)) {
            log.log(4, null, null, "receiveAiRequestLimit: aiRequestLimit = $aiRequestLimit")
        }

        if (aiRequestLimit == null) {
            return
        }

        val requestLimit = aiRequestLimit.data ?: return

        // A missing limit or counter counts as zero; for example, limit 10 and counter 3 display
        // 7.
        val totalCount = requestLimit.limit ?: 0
        val usedCount = requestLimit.counter ?: 0
        val remainingCount = totalCount - usedCount

        aiExperienceCount?.text = getString(R.string.md_ai_experience_count, remainingCount.toString())
        aiExperienceCount?.visibility = View.VISIBLE
        aiExperienceDivider?.visibility = View.VISIBLE
    }

    override fun onResume() {
        super.onResume()
        // Signed out hides the label; signed in asks for a fresh limit each time the screen
        // resumes.
        if (!ServiceLocator.accountManager().hasActiveAccount()) {
            aiExperienceCount?.visibility = View.GONE
            aiExperienceDivider?.visibility = View.GONE
        } else {
            pdfAiTrialStatus.checkAiRequestLimit()
        }
    }
}
