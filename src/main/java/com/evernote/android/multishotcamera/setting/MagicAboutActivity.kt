/*
 * Builds the about screen: onCreate inflates the layout, initView attaches a click listener to
 * each settings row, and each row starts another activity, opens a web page through WebActivity or
 * shows a dialog. Tracked rows send an event with category "about" and an empty label before they
 * act. Consent is revoked only after the user confirms in showRevokePrivacyDialog. That path ends
 * with finishAffinity and a delayed kill of the app process, so nothing later in the flow keeps
 * running.
 */
package com.evernote.android.multishotcamera.setting

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.widget.ImageView
import app.selroria.PreferenceHelper
import com.evernote.Evernote
import com.evernote.client.EvernoteService
import com.evernote.ui.BetterFragmentActivity
import com.evernote.ui.WebActivity
import com.evernote.util.ServiceLocator
import com.evernote.android.multishotcamera.setting.view.ItemWithArrowRight
import com.obnevio.scannable.MagicLogActivity
import com.obnevio.scannable.R
import com.obnevio.scannable.TrackingHelper
import scannable.access.ScannerActions

/**
 * MagicAboutActivity
 * 关于页面Activity
 * 主要功能：
 * 1. 显示应用相关信息
 * 2. 隐私政策和服务条款链接
 * 3. 撤回隐私同意功能
 * 4. 反馈功能
 */
class MagicAboutActivity : BetterFragmentActivity() {
    /**
     * Base address of the support request page; commitWordOrder adds the user's language to it as
     * a query parameter before opening it.
     */
    private val workOrderPath = "https://vendor.example/l/scfb"
    /**
     * 清除隐私同意状态
     */
    private fun clearPrivacyConsent() {
        // Writes false under both consent keys, one of which carries an "_en" suffix;
        // revokePrivacyConsent calls this before the process is ended.
        PreferenceHelper.putBoolean("sp_privacy_policy_is_agree", false)
        PreferenceHelper.putBoolean("sp_privacy_policy_is_agree_en", false)
    }

    /**
     * 提交工单
     */
    private fun commitWordOrder() {
        val commitUrlBuilder = Uri.parse(workOrderPath).buildUpon()
        // The language comes from the application context's configuration, not this activity's.
        // buildUpon keeps the base path, so for a locale language of "en" the built URI is the
        // base address followed by "?language=en".
        commitUrlBuilder.appendQueryParameter("language",
            Evernote.getAppContext().resources.configuration.locale.language)
        val intent = WebActivity.createWorkOrderIntent(
            this,
            commitUrlBuilder.build(), true
        )
        startActivity(intent)
    }
    /**
     * 初始化视图
     */
    private fun initView() {
        // 设置高级日志选项点击事件
        findViewById<ItemWithArrowRight>(R.id.amsc_settings_advanced_log)
            .setOnItemClickListener(object : ItemWithArrowRight.OnItemClickListener {
                override fun onClick() {
                    // 跳转到日志页面
                    val intent = Intent(this@MagicAboutActivity, MagicLogActivity::class.java)
                    startActivity(intent)
                }
            })
        // 设置隐私政策选项点击事件
        findViewById<ItemWithArrowRight>(R.id.amsc_settings_privacy_policy)
            .setOnItemClickListener(object : ItemWithArrowRight.OnItemClickListener {
                override fun onClick() {
                    // ScannerActions starts the landing page, and overridePendingTransition is
                    // called right after it so the slide-in-from-bottom animation applies to that
                    // start.
                    ScannerActions.openLandingPage(this@MagicAboutActivity)
                    overridePendingTransition(R.anim.amsc_slide_in_bottom,
                        R.anim.amsc_slide_out_bottom)
                }
            })
        // 设置服务条款选项点击事件
        findViewById<ItemWithArrowRight>(R.id.amsc_settings_service_terms_item)
            .setOnItemClickListener(object : ItemWithArrowRight.OnItemClickListener {
                override fun onClick() {
                    // Follows the same pattern as the privacy row, but opens the marketing page
                    // through ScannerActions.
                    ScannerActions.openMarketingPage(this@MagicAboutActivity)
                    overridePendingTransition(R.anim.amsc_slide_in_bottom,
                        R.anim.amsc_slide_out_bottom)
                }
            })
        // 设置撤回隐私同意选项点击事件
        findViewById<ItemWithArrowRight>(R.id.amsc_settings_revoke_privacy)
            .setOnItemClickListener(object : ItemWithArrowRight.OnItemClickListener {
                // Nothing is revoked here; the dialog's confirm button is the only path to
                // revokePrivacyConsent.
                override fun onClick() {
                    // 显示撤回隐私同意对话框
                    showRevokePrivacyDialog()
                }
            })
        // 设置版权选项点击事件
        findViewById<ItemWithArrowRight>(R.id.amsc_settings_copyright)
            .setOnItemClickListener(object : ItemWithArrowRight.OnItemClickListener {
                override fun onClick() {

                    // 打开版权页面
                    val intent = Intent()
                    intent.setClass(this@MagicAboutActivity, MagicLegalActivity::class.java)
                    startActivity(intent)
                }
            })

        findViewById<ItemWithArrowRight>(R.id.amsc_settings_permission)
            .setOnItemClickListener(object : ItemWithArrowRight.OnItemClickListener {
                override fun onClick() {
                    // 打开权限管理页面
                    val intent = Intent()
                    intent.setClass(this@MagicAboutActivity, ManagePermissionActivity::class.java)
                    startActivity(intent)
                }
            })

        // 设置帮助选项点击事件
        findViewById<ItemWithArrowRight>(R.id.amsc_settings_advanced_help)
            .setOnItemClickListener(object : ItemWithArrowRight.OnItemClickListener {
                // The help URL below is also hard-coded as the HELP entry of
                // MagicHelpActivity.Content, so the two must be changed together to stay in step.
                override fun onClick() {
                    // 追踪点击帮助事件
                    TrackingHelper.trackEvent("about", "click_help", "")
                    // 打开帮助页面
                    val helpURLUri = Uri.parse("https://vendor.example/hc/articles/%e5%bf%ab%e9%80%9f%e6%8c%87%e5%8d%97-3/")
                    val intent = WebActivity.createPlainIntent(this@MagicAboutActivity, helpURLUri)
                    startActivity(intent)
                    overridePendingTransition(R.anim.amsc_slide_in_bottom,
                                             R.anim.amsc_slide_out_bottom)
                }
            })
        
        // 设置工单选项点击事件
        findViewById<ItemWithArrowRight>(R.id.amsc_settings_advanced_work_order)
            .setOnItemClickListener(object : ItemWithArrowRight.OnItemClickListener {
                override fun onClick() {
                    // 追踪提交工单事件
                    TrackingHelper.trackEvent("about", "click_submit_support_request", "")
                    // The event is tracked before the page is opened, so it is recorded even if
                    // starting the web activity fails.
                    commitWordOrder()
                }
            })
        // 设置反馈选项点击事件
        findViewById<ItemWithArrowRight>(R.id.amsc_settings_advanced_feedback)
            .setOnItemClickListener(object : ItemWithArrowRight.OnItemClickListener {
                override fun onClick() {
                    // 追踪点击反馈事件
                    TrackingHelper.trackEvent("about", "click_feedback", "")
                    // 显示反馈对话框
                    showFeedBackDialog()
                }
            })
        // 设置返回按钮点击事件
        findViewById<ImageView>(R.id.amsc_settings_advanced_back)
            .setOnClickListener {
                // 关闭当前页面
                finish()
            }
    }
    /**
     * 撤回隐私同意
     * 清除用户的隐私同意状态并退出应用
     */
    private fun revokePrivacyConsent() {
        // Log-out is requested only when an account is active; without one, the consent flags are
        // still cleared and the app still exits.
        if (ServiceLocator.accountManager().hasActiveAccount()) {
            // 发送退出登录意图
            val intent = Intent().apply {
                action = "com.obnevio.scannable.action.LOG_OUT"
                // The active account, or the default one, is attached as an extra so the log-out
                // intent names the account it applies to.
                ServiceLocator.accountManager().putAccountIntentExtra(
                    this,
                ServiceLocator.accountManager().activeOrDefault
                )
            }
            // The log-out is queued and not awaited; the steps below proceed at once.
            EvernoteService.enqueueIntent(intent)
        }
        // 清除隐私同意状态
        clearPrivacyConsent()
        // 结束所有相关Activity
        finishAffinity()
        // 延迟退出应用
        Handler(Looper.getMainLooper()).postDelayed({
            // Runs on the main looper 500 ms after finishAffinity and ends the whole app process,
            // not just this screen.
            Process.killProcess(Process.myPid())
        }, 500)
    }
    /**
     * 显示反馈对话框
     */
    private fun showFeedBackDialog() {
        // Informational only: both buttons just dismiss, and setCancelable lets back close it too.
        // The button labels come from the multishotcamera R class, not the scannable one.
        AlertDialog.Builder(this)
            .setCancelable(true)
            .setMessage(R.string.amsc_feedback_tip)
            .setPositiveButton(com.evernote.android.multishotcamera.R.string.gotIt) { dialog, _ ->
                dialog.dismiss()
            }
            .setNegativeButton(com.evernote.android.multishotcamera.R.string.amsc_cancel) { dialog, _ ->
                dialog.dismiss()
            }
            .create()
            .show()
    }
    /**
     * 显示撤回隐私同意对话框
     */
    private fun showRevokePrivacyDialog() {
        AlertDialog.Builder(this)
            .setCancelable(true)
            .setTitle(R.string.amsc_revoke_privacy_dialog_title)
            .setMessage(R.string.amsc_revoke_privacy_dialog_message)
            .setPositiveButton(R.string.amsc_revoke_consent_confirm) { dialog, _ ->
                dialog.dismiss()
                // Dismisses first, because revokePrivacyConsent finishes this activity; the cancel
                // button and back leave consent untouched.
                revokePrivacyConsent()
            }
            .setNegativeButton(R.string.amsc_revoke_consent_cancel) { dialog, _ ->
                dialog.dismiss()
            }
            .create()
            .show()
    }
    /**
     * Activity创建时调用
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // setContentView must run before initView, because every listener is attached through
        // findViewById on this layout. The "show" event fires on every onCreate, including when
        // the activity is recreated.
        super.onCreate(savedInstanceState)
        // 设置内容视图
        setContentView(R.layout.amsc_setting_about_screen)
        // 初始化视图
        initView()
        // 追踪页面显示事件
        TrackingHelper.trackEvent("about", "show", "")
    }

    /**
     * 是否支持密码锁
     * @return 始终返回true，表示支持密码锁
     */
    override fun isPinLockable(): Boolean = true

}
