/*
 * Shows the final page of an intro flow: signed-in users get a scan entry, and signed-out users
 * get one of two login layouts. For signed-out users, onViewCreated either asks AuthnHelper for
 * phone info, whose answer arrives later in onGetTokenComplete and handleGetPhoneInfo, or checks
 * the app install directly; both paths end in showSolvaVanView or showCommonLoginView. The nested
 * click listeners hold the fragment as Any, cast it back, and start login screens with
 * loginRequestCode. onActivityResult opens the camera activity once an account is active. The
 * viewCreated flag keeps setUserVisibleHint from touching views that don't exist yet.
 */
package com.obnevio.scannable

import android.app.Application
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.AnticipateOvershootInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import androidx.fragment.app.Fragment
import com.cmic.sso.sdk.auth.AuthnHelper
import com.cmic.sso.sdk.auth.TokenListener
import com.evernote.Evernote
import com.evernote.android.multishotcamera.magic.MagicCameraActivity
import com.evernote.client.AccountManager2
import com.evernote.client.tracker.Tracker
import com.evernote.client.gtm.tests.RegReassureCopyTest
import config.ConfigManager
import com.evernote.ui.landing.LandingActivityV7
import com.evernote.ui.widget.AggressiveAutoCompleteTextView
import com.evernote.util.ServiceLocator
import com.evernote.util.ToastUtils
import com.obnevio.scannable.cmicsso.QuickLoginActivity
import com.obnevio.scannable.connector.IAppCameraConnector
import com.obnevio.ssologin.YxSsoLoginUtil
import app.AppContext
import app.logging.LogForest
import org.json.JSONObject

/**
 * Implements TokenListener so the phone-info request started in onViewCreated reports back to
 * onGetTokenComplete on this same fragment.
 */
class IndicatorPageFour : Fragment(), TokenListener {
    private var authnHelper: AuthnHelper? = null
    /**
     * Both animations are loaded on the first visible hint that needs them and reused on every
     * later one.
     */
    private var receiptAnimation: Animation? = null
    private var startScanAnimation: Animation? = null
    /**
     * Assigned only in showCommonLoginView; LoginButtonClickListener index 0 reads it at click
     * time to prefill the username.
     */
    private var emailField: AggressiveAutoCompleteTextView? = null
    private var continueButton: View? = null

    /**
     * Passed to getPhoneInfo and checked in onGetTokenComplete; any other request code there is
     * ignored.
     */
    private val phoneInfoRequestCode: Int = 200
    /**
     * Every login screen launched from this page uses this code, and onActivityResult reacts to no
     * other.
     */
    private val loginRequestCode: Int = 201

    /**
     * Set in onCreateView and never reset; until then setUserVisibleHint returns early, because it
     * looks up children of view.
     */
    private var viewCreated = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // SDK debug mode is switched on only in non-release builds.
        if (!ServiceLocator.features().isReleaseBuild()) {
            AuthnHelper.setDebugMode(true)
        }

        authnHelper = AuthnHelper.getInstance(Evernote.getAppContext())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val layout = inflater.inflate(R.layout.amsc_fragment_indicator_four, container, false)

        viewCreated = true

        return layout
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Wired in both login states; visibility alone decides whether the button can be tapped.
        view.findViewById<TextView>(R.id.amsc_indicator_four_start_scan)?.setOnClickListener { startMagicCamera() }

        val accountManager: AccountManager2 = ServiceLocator.accountManager()

        // Signed in: both login containers are hidden and only the scan entry is shown.
        if (accountManager.hasActiveAccount()) {
            view.findViewById<View>(R.id.amsc_indicator_login_one_click)?.visibility = View.GONE
            view.findViewById<View>(R.id.amsc_indicator_login_common)?.visibility = View.GONE
            view.findViewById<TextView>(R.id.amsc_indicator_four_start_scan)?.visibility = View.VISIBLE
        } else {
            // 未登录用户进入开始使用页面
            view.findViewById<TextView>(R.id.amsc_indicator_four_start_scan)?.visibility = View.GONE
            // 如果用户未登录，先判断一键登录功能是否开启
            var solvaVanEnabled = ConfigManager.getInstance().getValue("SolvaVanEnabled", true)
            // The isLoggable check skips building the message string when INFO logging is off.
            if (LogForest.isLoggable(Log.INFO, null)) {
                LogForest.log(Log.INFO, null, null, "solvaVanEnabled = $solvaVanEnabled")
            }

            // This branch does not choose a layout; the choice is made later in
            // handleGetPhoneInfo, and only if the callback brings a non-null JSON object.
            if (solvaVanEnabled) {
                authnHelper?.getPhoneInfo("YOUR_CMCC_APP_ID", "YOUR_CMCC_APP_KEY", this, phoneInfoRequestCode)
            } else {
                // 如果授权登录App已安装，则直接显示一键登录界面；否则显示普通登录界面
                if (YxSsoLoginUtil.isYxbjAppInstalled(Evernote.getAppContext())) {
                    // Only the app install is checked here. showSolvaVanView re-checks
                    // isYxbjLoginAvailable, so the yx_login entry can still end up hidden.
                    showSolvaVanView(false)
                } else {
                    // Without the authorization app there is no one-click entry to offer, so only
                    // the common login layout is shown.
                    showCommonLoginView()
                }
            }
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        if (!viewCreated) return

        // The receipt image is shown and animated each time the page becomes visible; the scan
        // entry is shown and animated only for a signed-in user.
        if (isVisibleToUser) {
            view?.findViewById<ImageView>(R.id.amsc_indicator_four_receipt)?.visibility = View.VISIBLE
            view?.findViewById<ImageView>(R.id.amsc_indicator_four_receipt)?.also {
                if (receiptAnimation == null) {
                    receiptAnimation = AnimationUtils.loadAnimation(context, R.anim.amsc_indicator_four_receipt)

                    receiptAnimation?.interpolator = AnticipateOvershootInterpolator()
                }

                it.startAnimation(receiptAnimation)
            }

            // Login state is read again here, so a sign-in that happened after onViewCreated is
            // reflected on the next visible hint.
            val loggedIn = ServiceLocator.accountManager().hasActiveAccount()
            if (loggedIn) view?.findViewById<TextView>(R.id.amsc_indicator_four_start_scan)?.visibility = View.VISIBLE
            // takeIf leaves a signed-out user's scan entry alone, keeping it hidden and not
            // animated.
            view?.findViewById<TextView>(R.id.amsc_indicator_four_start_scan)?.takeIf { loggedIn }?.also {
                if (startScanAnimation == null) {
                    startScanAnimation = AnimationUtils.loadAnimation(context, R.anim.amsc_indicator_four_receipt)

                    startScanAnimation?.interpolator = AccelerateInterpolator()
                }

                it.startAnimation(startScanAnimation)
            }
        } else {
            // Both views are hidden when the page leaves view, so the next visible hint replays
            // the animations from a hidden state.
            view?.findViewById<ImageView>(R.id.amsc_indicator_four_receipt)?.visibility = View.GONE
            view?.findViewById<TextView>(R.id.amsc_indicator_four_start_scan)?.visibility = View.GONE
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // resultCode is not checked; success is judged only by whether an account is active after
        // the login screen returns.
        if (requestCode == loginRequestCode) {
            val accountManager = ServiceLocator.accountManager()
            if (accountManager.hasActiveAccount()) {
                // 登录成功，拉起神扫
                if (LogForest.isLoggable(Log.DEBUG, null)) {
                    LogForest.log(Log.DEBUG, null, null, "##### IndicatorPageFour")
                }
                // Opens the camera and finishes the host activity, so the intro pages are not
                // returned to.
                startMagicCamera()
            }
        }
    }

    /**
     * A null response is logged and then dropped, so no login layout is chosen for it.
     */
    override fun onGetTokenComplete(requestCode: Int, responseJson: JSONObject?) {
        if (LogForest.isLoggable(Log.INFO, null)) {
            LogForest.log(Log.INFO, null, null, "getTokenComplete: requestCode = $requestCode, response = $responseJson")
        }
        if (requestCode == phoneInfoRequestCode) {
            // 获取手机信息的结果
            responseJson?.also {
                handleGetPhoneInfo(it)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * optString gives an empty string for a missing key, so a response without resultCode goes to
     * the else branch. Example: "103000" leads to showSolvaVanView(true); "200" with the app
     * installed and SSO not hidden leads to showSolvaVanView(false); otherwise
     * showCommonLoginView.
     */
    private fun handleGetPhoneInfo(responseJson: JSONObject) {
        val resultCode = responseJson.optString("resultCode")
        val desc = responseJson.optString("desc")
        val traceId = responseJson.optString("traceId")
        if (LogForest.isLoggable(Log.INFO, null)) {
            LogForest.log(Log.INFO, null, null, "handleGetPhoneInfo: resultCode = $resultCode, desc = $desc, traceId = $traceId")
        }

        // Only this exact string enables the one-click entry.
        if (resultCode == "103000") {
            // 允许本机号码校验一键登录的条件
            showSolvaVanView(true)
        } else {
            // 如果可使用App授权登录，则直接显示一键登录界面；否则显示普通登录界面
            if (isYxbjLoginAvailable()) {
                showSolvaVanView(false)
            } else {
                showCommonLoginView()
            }
        }
    }

    /**
     * Swaps the common container in, fills the reassurance tip from the experiment, stores the
     * email field and button, and wires index 0 to continue and index 1 to the WeChat button.
     */
    private fun showCommonLoginView() {
        view?.findViewById<View>(R.id.amsc_indicator_login_one_click)?.visibility = View.GONE
        view?.findViewById<View>(R.id.amsc_indicator_login_common)?.visibility = View.VISIBLE

        val tip: TextView? = view?.findViewById(R.id.reassure_text)
        // A null id means the experiment supplies no text, and the tip is hidden.
        val reassureTipRes = RegReassureCopyTest.getStringId()
        if (reassureTipRes != null) {
            val tipText = getString(reassureTipRes)
            tip?.text = tipText
            tip?.visibility = View.VISIBLE
        } else {
            tip?.visibility = View.GONE
        }

        emailField = view?.findViewById(R.id.landing_email)
        continueButton = view?.findViewById(R.id.continue_button)

        // The listener receives this fragment as an untyped target and casts it back in onClick.
        continueButton?.setOnClickListener(LoginButtonClickListener(0, this))

        view?.findViewById<View>(R.id.sign_in_with_wechat)?.setOnClickListener(LoginButtonClickListener(1, this))
    }

    /**
     * showOneClick only toggles the one_click_login entry, whose listener is set either way.
     * yx_login visibility is recomputed here no matter what the caller checked. The other-login
     * and WeChat entries are always wired.
     */
    private fun showSolvaVanView(showOneClick: Boolean) {
        view?.findViewById<View>(R.id.amsc_indicator_login_common)?.visibility = View.GONE
        view?.findViewById<View>(R.id.amsc_indicator_login_one_click)?.visibility = View.VISIBLE

        view?.findViewById<View>(R.id.one_click_login)?.setOnClickListener(LoginEntryClickListener(0, this))
        if (showOneClick) {
            view?.findViewById<View>(R.id.one_click_login)?.visibility = View.VISIBLE
        } else {
            view?.findViewById<View>(R.id.one_click_login)?.visibility = View.GONE
        }

        // 判断是否可使用App授权登录
        if (isYxbjLoginAvailable()) {
            view?.findViewById<View>(R.id.yx_login)?.visibility = View.VISIBLE
        } else {
            view?.findViewById<View>(R.id.yx_login)?.visibility = View.GONE
        }

        view?.findViewById<View>(R.id.one_click_login_other)?.setOnClickListener(LoginEntryClickListener(1, this))
        view?.findViewById<View>(R.id.yx_login)?.setOnClickListener(LoginEntryClickListener(2, this))
        view?.findViewById<View>(R.id.one_click_login_wechat)?.setOnClickListener(LoginEntryClickListener(3, this))
    }

    /**
     * If context is null, the intent has no target class when passed to startActivity.
     */
    private fun startMagicCamera() {
        val intent = Intent()

        context?.also {
            intent.setClass(it, MagicCameraActivity::class.java)
        }

        startActivity(intent)
        // Finishes the host activity after launching, so pressing back from the camera does not
        // return to this page.
        activity?.finish()
    }

    private fun isYxbjLoginAvailable(): Boolean {
        // 授权登录App已安装，且未配置隐藏SSO登录
        val context = Evernote.getAppContext()
        // Both conditions must hold: the app is installed, and the isYXSSOHidden config value is
        // false.
        return YxSsoLoginUtil.isYxbjAppInstalled(context) && !ConfigManager.getInstance().getValue("isYXSSOHidden", true)
    }

    /**
     * Index 0 is the continue button, which opens the landing screen with the typed email. Index 1
     * is the WeChat button, which scans at once if the camera connector is already logged in and
     * starts WeChat login otherwise. Any other index does nothing.
     */
    class LoginButtonClickListener(private val index: Int, private val target: Any): View.OnClickListener {
        override fun onClick(v: View?) {
            when (index) {
                0 -> {
                    // orEmpty turns a missing field or text into an empty prefill rather than
                    // null.
                    val prefillUsername: String = (target as IndicatorPageFour).emailField?.text?.toString().orEmpty()
                    val launchIntent = Intent(target.context, LandingActivityV7::class.java).apply {
                        putExtra("reauth", true)
                        putExtra("EXTRA_PREFILL_USERNAME", prefillUsername)
                        putExtra("EXTRA_LAUNCH_FROM_SOURCE", "introduction_final_step")
                    }
                    // loginRequestCode is private to the outer class, but this nested class may
                    // read it.
                    target.startActivityForResult(launchIntent, target.loginRequestCode)
                    Tracker.trackEventWithFields("scannable", "click_normal_button", "introduction_final_step", null)
                }

                1 -> {
                    val cc = cameraConnector()
                    if (cc.isLoggedIn()) {
                        // startScan is given the fragment's activity, which is null once the
                        // fragment is detached.
                        cameraConnector().startScan((target as IndicatorPageFour).activity, null)
                    } else {
                        startWechatLogin(target as IndicatorPageFour)
                    }
                }
            }
        }
    }
    /**
     * Indexes: 0 is one-click, 1 is other login, 2 is app authorization, 3 is WeChat. They match
     * the listeners set in showSolvaVanView.
     */
    class LoginEntryClickListener(private val index: Int, private val target: Any): View.OnClickListener {
        /**
         * Indexes outside 0 to 3 fall through the when and do nothing.
         */
        override fun onClick(v: View?) {
            when (index) {
                0 -> {
                    // 一键登录
                    startSolvaVan(target as IndicatorPageFour)
                }

                1 -> {
                    // 常规登录
                    val activity = (target as IndicatorPageFour).activity
                    val launchIntent = Intent(activity, LandingActivityV7::class.java).apply {
                        putExtra("EXTRA_FORCE_NO_HOME", false)
                        putExtra("EXTRA_LAUNCH_FROM_SOURCE", "introduction_final_step")
                    }
                    // The result comes back to onActivityResult, which opens the camera if an
                    // account became active.
                    target.startActivityForResult(launchIntent, target.loginRequestCode)
                    Tracker.trackEventWithFields("scannable", "click_other_button", "introduction_final_step", null)
                }

                2 -> {
                    // 使用App授权登录
                    val yxbjSupport: Boolean = YxSsoLoginUtil.isYxbjAppSupport(Evernote.getAppContext())
                    if (!yxbjSupport) {
                        try {
                            YxSsoLoginUtil.showUpgradeDialog(
                                ContextThemeWrapper((target as IndicatorPageFour).requireContext(), R.style.StandardDialogTheme),
                                R.string.auth_yx_login_confirm,
                                R.string.cancel,
                                R.string.auth_yx_login_upgrade_msg
                            )
                        } catch (e: Exception) {
                            // A failure while building or showing the dialog is printed and
                            // swallowed, so the click does not crash the page.
                            e.printStackTrace()
                        }
                    } else {
                        val launchIntent = Intent((target as IndicatorPageFour).context, LandingActivityV7::class.java).apply {
                            putExtra("reauth", true)
                            putExtra("EXTRA_LAUNCH_YX_LOGIN", true)
                        }
                        target.startActivityForResult(launchIntent, target.loginRequestCode)
                        // The tracking event is sent only when the login screen is actually
                        // launched.
                        Tracker.trackEventWithFields("sso_login", "click_authorizationpage_evernote", "introduction_final_step", null)
                    }
                }

                3 -> {
                    // 使用微信方式登录
                    val cc = cameraConnector()
                    if (cc.isLoggedIn()) {
                        cameraConnector().startScan((target as IndicatorPageFour).activity, null)
                    } else {
                        startWechatLogin(target as IndicatorPageFour)
                    }
                }
            }
        }
    }

    companion object {
        // 取得相机连接器，尚未创建时由Application工厂创建
        private fun cameraConnector(): IAppCameraConnector {
            // The connector lives in the shared Holder and is created once. The Application must
            // implement IAppCameraConnector.Factory, or the cast throws ClassCastException.
            if (IAppCameraConnector.Holder.connector == null) {
                val application = AppContext.getApplication()
                IAppCameraConnector.Holder.connector = (application as IAppCameraConnector.Factory).createConnector()
            }
            return IAppCameraConnector.Holder.connector!!
        }

        /**
         * Does nothing when the fragment has no activity. Otherwise it launches QuickLoginActivity
         * only if operatorType is nonzero and networkType is 1 or 3. Example: operatorType 1 with
         * networkType 2 shows the failure toast instead. The click is tracked in both cases.
         */
        private fun startSolvaVan(target: IndicatorPageFour) {
            target.activity?.also { activity ->
                // 执行一键登录
                // 根据运营商和网络类型判断是否可以一键登录
                var quickLoginAvailable = false
                try {
                    val application: Application = activity.application
                    val jsonObject: JSONObject = AuthnHelper.getInstance(application).getNetworkType(application)
                    val operatorType = jsonObject.optInt("operatorType")
                    val networkType = jsonObject.optInt("networkType")
                    if (LogForest.isLoggable(Log.INFO, null)) {
                        LogForest.log(Log.INFO, null, null, "operatorType = $operatorType, networkType = $networkType")
                    }
                    if (operatorType != 0 && (networkType == 1 || networkType == 3)) {
                        quickLoginAvailable = true
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                if (quickLoginAvailable) {
                    val launchIntent = Intent(activity, QuickLoginActivity::class.java).apply {
                        putExtra("EXTRA_FORCE_NO_HOME", false)
                        putExtra("EXTRA_LAUNCH_FROM_SOURCE", "introduction_final_step")
                    }
                    target.startActivityForResult(launchIntent, target.loginRequestCode)
                } else {
                    ToastUtils.show(R.string.amsc_one_click_login_page_failed, android.widget.Toast.LENGTH_SHORT)
                }

                Tracker.trackEventWithFields("scannable", "click_one_step_button", "introduction_final_step", null)
            }
        }

        /**
         * Uses loginRequestCode like the other login entries, so a successful WeChat sign-in also
         * ends in onActivityResult opening the camera.
         */
        private fun startWechatLogin(target: IndicatorPageFour) {
            Intent(target.context, LandingActivityV7::class.java).apply {
                putExtra("reauth", true)
                putExtra("EXTRA_LAUNCH_WECHAT_LOGIN", true)
            }.also {
                target.startActivityForResult(it, target.loginRequestCode)
            }
        }
    }
}
