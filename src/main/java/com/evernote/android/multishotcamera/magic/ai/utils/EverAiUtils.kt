/*
 * Gates entry to AI features and opens the AI report page. tryStartAI runs the disclaimer step
 * first, then the mobile-binding check, and only then the caller's callback. If no mobile number
 * is on file, a bind dialog stores the number on the account before the callback runs.
 * tryStartAIChat uses this chain to open the chat screen.
 */
package com.evernote.android.multishotcamera.magic.ai.utils

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.fragment.app.FragmentActivity
import com.evernote.Evernote
import com.evernote.PrefKeys
import com.evernote.android.multishotcamera.R
import com.evernote.android.multishotcamera.database.Convert
import com.evernote.android.multishotcamera.magic.ai.PdfAiChatActivity
import com.evernote.android.multishotcamera.magic.ai.PdfAiPassedDialog
import com.evernote.ui.WebActivity
import com.evernote.util.AccountVerificationHelper
import com.evernote.util.EncodeUtil
import com.evernote.util.RegistrationUtil
import com.evernote.util.ServiceLocator
import com.evernote.util.TextHelper
import com.obnevio.bindmobile.fragment.BindMobileFragment
import app.logging.LogForest
import mobile.bind.MobileBindApi
import io.reactivex.Single
import org.json.JSONObject
import account3.LinkedNotebookSync

object EverAiUtils {
    /**
     * 打开ai举报页面
     */
    fun launchAIReport(context: Context?, complaintType: AIType, requestId: String? = null) {
        context ?: return
        // A null context returns early. Any failure while building the URL or starting the
        // activity is caught and logged at ERROR, so it never reaches the caller.
        try {
            val account = ServiceLocator.accountManager().activeOrDefault
            val shareUrl = account.getAccountInfo().serviceUrl
            // The numeric user id goes through EncodeUtil before it is put into the URL.
            val uid = EncodeUtil.encode("${account.id}").trim()
            val type = complaintType.value
            // A null requestId becomes an empty value. For example, YXBJ_AI_CHATPDF with no
            // request id gives "/page/ai-report?requestId=&from=AI_YXBJ_chatPDF&uid=" followed by
            // the encoded id, after the service URL.
            context.startActivity(
                WebActivity.createFullIntent(
                    context,
                    Uri.parse("$shareUrl/page/ai-report?requestId=${requestId.orEmpty()}&from=$type&uid=$uid"),
                    true,
                    true,
                    true
                )
            )
        } catch (e: Throwable) {
            val logger = LogForest
            if (logger.isLoggable(Log.ERROR, null)) {
                logger.log(Log.ERROR, null, null, "Mobile_Bind: launchAIReport() error:::${e.message}")
            }
        }
    }

    private fun showBindMobileTipDialog(activity: Activity, callback: (() -> Unit)? = null) {
        val mFragment = BindMobileFragment()
        // The fragment runs as a dialog. Its verification-code, username-check and bind calls go
        // through the callback object below.
        mFragment.setDialogMode(true)
        mFragment.callback = (object : MobileBindApi {
            // Tracking events are ignored.
            override fun track(trackType: Int, vararg trackValue: Any?) {
            }

            override fun onGetOptCode(mobile: String): Single<JSONObject> {
                return AccountVerificationHelper.getVerifyCode(mobile, false, false)
            }

            override fun onCheckMobile(mobile: String): Int {
                val linkedNotebook = ServiceLocator.accountManager().activeOrDefault.getAccountInfo()
                // The username check runs against the account's service URL, and its Int result
                // goes straight back to the fragment.
                return RegistrationUtil.checkUsername(linkedNotebook.serviceUrl, mobile)
            }

            override fun onBindMobile(mobile: String, opt: String): Single<JSONObject> {
                return AccountVerificationHelper.bindMobile(
                    mobile,
                    opt
                )
            }

            override fun onBindMobileResult(phone: String) {
                //绑定完成后
                //保存手机号
                val linkedNotebook = ServiceLocator.accountManager().activeOrDefault.getAccountInfo()
                // The bound number is wrapped in a LinkedNotebookSync and saved on the account
                // info before the caller's callback runs.
                val notebookSync = LinkedNotebookSync()
                notebookSync.setPhoneNumber(phone)
                linkedNotebook.setUserMobile(notebookSync)
                callback?.invoke()
            }

            override fun isDebug(): Boolean {
                // Debug mode is on only for internal builds that are not restricted.
                return ServiceLocator.features().isInternalBuild() && !Evernote.isRestrictedBuild()
            }
        })
        // For any other Activity type, nothing is shown and the callback never runs.
        if (activity is FragmentActivity) {
            mFragment.show(activity.supportFragmentManager, "")
        }
    }

    fun checkBindMobileStatus(activity: Activity, callback: (() -> Unit)? = null) {
        val mobile = ServiceLocator.accountManager().activeOrDefault.getAccountInfo().userMobile
        // An empty mobile number sends the user through the bind dialog; otherwise the callback
        // runs at once.
        if (TextHelper.isEmpty(mobile)) {
            showBindMobileTipDialog(activity, callback)
        } else {
            callback?.invoke()
        }
    }

    fun tryStartAI(activity: Activity, callback: (() -> Unit)? = null) {
        // The flag is read on every call. When it is false, the bind check runs only from the
        // disclaimer dialog's callback.
        val isPassed = PrefKeys.PDF_AI_DISCLAIMER_AGREED.value
        if (!isPassed) {
            PdfAiPassedDialog(activity) {
                checkBindMobileStatus(activity, callback)
            }.show()
        } else {
            checkBindMobileStatus(activity, callback)
        }
    }

    fun tryStartAIChat(activity: Activity, convert: Convert, fromLocalPhone: Boolean = false) {
        tryStartAI(activity) {
            PdfAiChatActivity.start(activity, convert, fromLocalPhone)
            // The chat screen slides in from the bottom, and 0 gives the current screen no exit
            // animation.
            activity.overridePendingTransition(R.anim.amsc_slide_in_bottom, 0)
        }
    }
}
