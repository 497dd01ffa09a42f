/*
 * Decides whether the privacy agreement dialog must be shown, and shows it. Agreement is a
 * shared-preferences flag, and which key is read depends on whether the active account is a China
 * profile. When the account cannot be read, the plain flag is used instead. A stored agreed
 * version is compared with a server config version, and a lower stored version means the policy
 * changed. needsDialog is true when the user has not agreed or the policy changed. Every dialog
 * shown bumps showCount, and the new value is passed to PrivacyDialog.
 */
package com.obnevio.privacy

import android.app.Activity
import android.content.Context
import android.util.Log
import app.selroria.PreferenceHelper
import app.logging.LogForest
import com.evernote.Evernote
import com.evernote.android.multishotcamera.magic.PrivacyAgreeListener
import com.evernote.util.ServiceLocator
import config.ConfigManager
import org.jetbrains.anko.AnkoLogger

object PrivacyPolicy : AnkoLogger {

    /**
     * 已经展示过的隐私协议次数
     */
    private var showCount = 0

    /**
     * 读取用户是否同意了隐私协议
     * ps: 只读取 sp 里面记录的原始值，不区分账号类型
     */
    private fun readAgreedFlag() : Boolean {
      // The default of false means a flag that was never written counts as not agreed.
      return   PreferenceHelper.getBoolean("sp_privacy_policy_is_agree" , false)
    }

    /**
     *  是否是隐私协议最新版本
     */
    @JvmStatic
    fun isPrivacyUpToDate(): Boolean {
        // 用户没有同意
        if (!isAgreed()) {
            return false
        }
        // 用户同意过也需要判断版本，服务器更新了版本还是需要展示
        return !isPrivacyChanged()
    }

    /**
     * 隐私协议是否已更新
     */
    @JvmStatic
    fun isPrivacyChanged(): Boolean {
        // Both reads default to 6, so when neither value is set the versions are equal and nothing
        // counts as changed; stored 6 with config 7 counts as changed.
        val agreedVersion = PreferenceHelper.getInt("latest_privacy_changed_version_code", 6)
        val configVersion = ConfigManager.getInstance().getValue(
            "latest_privacy_changed_version_code", 6
        )
        val isChanged = agreedVersion < configVersion
        if (isChanged) {
            if (LogForest.isLoggable(Log.INFO, null)) {
                // The literal 4 passed here equals Log.INFO, the level checked just above.
                LogForest.log(
                    4, null, null,
                    "【privacy】隐私协议已更新 " +
                            "agreedVersion:$agreedVersion ; " +
                            "configVersion:$configVersion"
                )
            }
        }
        return isChanged
    }

    /**
     * 用户是否同意
     */
    fun isAgreed(): Boolean {
        // Any Throwable from the account lookup is swallowed, and the code falls through to the
        // plain flag below.
        try {
            val serviceLocator = ServiceLocator.accountManager()
            if (serviceLocator != null && serviceLocator.hasActiveAccount()) {
                return if (ServiceLocator.accountManager().getActiveOrDefault().getAccountInfo().isChinaProfile()) {
                    // 非 EN 账号，使用默认的协议标志位
                    readAgreedFlag()
                } else {
                    // EN 账号，使用 _en 的协议标志位
                    PreferenceHelper.getBoolean("sp_privacy_policy_is_agree_en", false)
                }
            }
        } catch (t: Throwable) {
            // 读取失败时使用下面的默认值
        }

        // 无法确定账号类型时，返回默认的协议标志位
        return  readAgreedFlag()
    }

    /**
     * 显示隐私协议弹窗
     *  @return true :显示了 隐私政策弹窗   false : 没有显示弹窗
     */
    fun showDialog(context: Context, listener: PrivacyAgreementListener): Boolean {
       return if(needsDialog()){
           // The counter is bumped before the dialog is built, so the first dialog receives 1.
           showCount++
           PrivacyDialog(context, listener, showCount).show()
           true
       }else{
           false
       }
    }

    /**
     * 显示隐私协议弹窗
     *  @return true :显示了 隐私政策弹窗   false : 没有显示弹窗
     */
    fun showDialogInActivity(  activity: Activity?,listener: PrivacyAgreeListener?): Boolean {
        // The currently visible activity wins, and the passed activity is used only when none is
        // visible; with neither, no dialog is shown.
        val concreteActivity: Activity? = ServiceLocator.visibility().activity ?: activity
        if (concreteActivity == null) {
            return false
        }
        return showDialog(concreteActivity, PrivacyListenerAdapter(listener))
    }

    /**
     * Lets callers overwrite the counter that later dialogs continue from.
     */
    fun setShowCount(showCount: Int) {
        PrivacyPolicy.showCount = showCount
    }

    /**
     * 隐私协议弹窗 (这里内部判断 时候需要弹窗  如果需要就弹窗)
     */
    fun showDialogIfNeeded(context: Context, listener: PrivacyAgreementListener) {
        // Same check and counting as showDialog, without reporting whether a dialog appeared.
        if (needsDialog()) {
            showCount++
            PrivacyDialog(context, listener, showCount).show()
        }
    }

    /**
     * 是否需要显示弹窗
     */
    fun needsDialog(): Boolean {
        return !isPrivacyUpToDate()
    }

    /**
     * Forwards agree and refuse to a nullable listener and drops them when it is null.
     */
    private class PrivacyListenerAdapter(private val listener: PrivacyAgreeListener?) :
        PrivacyAgreementListener {
        override fun agree() {
            listener?.agree()
        }

        override fun refuse() {
            listener?.refuse()
        }
    }
}
