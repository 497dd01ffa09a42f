/*
 * Builds and runs the "Me" screen: a version line, the user's avatar and name, a premium status
 * block and a dismissible banner ad, with click handling for profile, passcode, upgrade, settings,
 * about and the ad. onCreate registers the activity with RxBus and as the ProfileManager avatar
 * listener, and onDestroy undoes both and disposes the banner subscriptions. Each onResume
 * re-reads the scanner user and starts a banner fetch on the io scheduler, whose result is
 * delivered on the main thread to a MeBannerCallback. The banner field is written only through the
 * companion's setBanner and read by the two ad click branches. Before every use, the camera
 * connector is created from the application's factory if the holder is still empty.
 */
package com.obnevio.scannable

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.Keep
import com.evernote.Evernote
import com.evernote.ad.model.Banner
import com.evernote.ad.type.AdType
import com.evernote.android.multishotcamera.setting.MagicAboutActivity
import com.evernote.android.multishotcamera.view.ScannerUpgradeDialog
import app.config.AppConfig
import com.evernote.client.tracker.Tracker
import deeplink.DeepLinkHandler
import com.evernote.ui.WebActivity
import com.evernote.ui.avatar.AvatarImageView
import com.evernote.ui.rounded.RoundedImageView
import com.evernote.util.ServiceLocator
import app.user.ProfileManager
import com.obnevio.library.ocr.bean.ScannerUserLevel
import com.obnevio.rxbus.RxBus
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.scanner.equity.MoreEquityActivity
import com.obnevio.scannable.connector.IAppCameraConnector
import scanner.user.ScannerUserManager
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import app.AppContext
import app.logging.LogForest

/**
 * The "Me" screen: version line, avatar and name, premium status and a banner ad. It is fed by
 * ProfileManager avatar callbacks, sticky RxBus user events and its own onResume refresh.
 */
class MagicMeActivity : ProfileBaseActivity(), View.OnClickListener, ProfileManager.AvatarListener {

    /**
     * ProfileManager calls this once onCreate has registered the activity. The state check stops a
     * late avatar callback from looking up views of an activity that is finishing or already
     * destroyed.
     */
    override fun onAvatarLoaded(eventType: String?) {
        if (!isDestroyed && !isFinishing) {
            refreshUserInfo()
        }
    }

    /**
     * This is the ad the area currently stands for. While it is null, tapping the ad area or its
     * close icon does nothing.
     */
    private var banner: Banner? = null

    /**
     * Gathers the banner subscription made on each onResume, so a screen resumed three times holds
     * three. Disposing it in onDestroy stops late ad results from reaching a destroyed activity.
     */
    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration lets RxBus deliver ScannerUser events to the sticky populateData
        // subscriber. It is paired with unregister in onDestroy.
        RxBus.getDefault().register(this)
        setContentView(R.layout.amsc_activity_me)
        // Cleared to null in onDestroy, so ProfileManager stops calling back into this instance
        // after it is gone.
        ProfileManager.getInstance().setAvatarListener(this)
        // The connector is created lazily by casting the application to
        // IAppCameraConnector.Factory. The cast throws ClassCastException if the application does
        // not implement that interface.
        if (IAppCameraConnector.Holder.connector == null) {
            IAppCameraConnector.Holder.connector = (AppContext.getApplication() as IAppCameraConnector.Factory).createConnector()
        }
        IAppCameraConnector.Holder.connector!!
        // Stays empty if getPackageInfo throws, in which case the version line is formatted with
        // an empty string.
        var version = ""
        try {
            version = packageManager.getPackageInfo(packageName, 0).versionName
            // Build flavour and build details are only appended when the version name was read
            try {
                // Only the first matching flavour is appended, so a build flagged as both CI and
                // Beta gets " CI" once and never " Beta".
                when {
                    ServiceLocator.features().isCiBuild() -> {
                        version += " CI"
                    }
                    ServiceLocator.features().isDevBuild() -> {
                        version += " Dev"
                    }
                    ServiceLocator.features().isBetaBuild() -> {
                        version += " Beta"
                    }
                    else -> {
                        // do nothing
                    }
                }
                // Build details are added for CI and Beta builds but not for Dev. A CI build
                // therefore reads as "<versionName> CI <buildMsg/gitHash>".
                if (ServiceLocator.features().isCiBuild() || ServiceLocator.features().isBetaBuild()) {
                    val buildInfo = AppConfig.getInstance(Evernote.getAppContext())
                    val buildMsg = resources.getString(R.string.build,
                            buildInfo.getReleasePropertyFromSet(AppConfig.PropertySource.BUILD, AppConfig.ReleaseProperty.REVISION))
                    val gitHash = buildInfo.getReleasePropertyFromSet(AppConfig.PropertySource.BUILD, AppConfig.ReleaseProperty.GIT_HASH)
                    version += " <$buildMsg/$gitHash>"
                }
            } catch (e: Exception) {
                // This inner catch keeps the version name already read when flavour or build
                // lookup fails, so only the suffix is lost.
                e.printStackTrace()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (IAppCameraConnector.Holder.connector == null) {
            IAppCameraConnector.Holder.connector = (AppContext.getApplication() as IAppCameraConnector.Factory).createConnector()
        }
        IAppCameraConnector.Holder.connector!!
        val versionName = findViewById<TextView>(R.id.amsc_settings_version_name)
        // The format string gets the composed version as its first argument and the fixed integer
        // 2023505 as its second.
        versionName.text = resources.getString(R.string.amsc_settings_version_name, version, 2023505)
        // All of these views send their taps to onClick, which tells them apart by view id.
        findViewById<ImageView>(R.id.amsc_setting_complete).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.amsc_settings_upgrade_info).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.amsc_pass_code_settings).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.amsc_me_settings).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.amsc_me_about).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.amsc_settings_user_info).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.amsc_area_ad).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_ad_close).setOnClickListener(this)

        // Data is filled in here only when a scanner user is already cached. Otherwise the screen
        // waits for an RxBus event or the onResume refresh.
        ScannerUserManager.getInstance().getScannerUser()?.let { populateData(it) }
        Tracker.trackEventWithFields("setting", "show_me", "", null)
    }

    override fun onDestroy() {
        super.onDestroy()
        RxBus.getDefault().unregister(this)
        ProfileManager.getInstance().setAvatarListener(null)
        // Disposal comes last, after both listener registrations are gone, so no further callback
        // can add work.
        disposables.dispose()
    }

    override fun onBackPressed() {
        // Leaves the screen exactly as the close icon does: RESULT_OK with an empty intent and a
        // slide-out-to-bottom exit animation.
        setResult(Activity.RESULT_OK, Intent())
        finish()
        overridePendingTransition(0, R.anim.amsc_slide_out_bottom)
    }

    override fun onResume() {
        super.onResume()
        // populateData below reads whatever getScannerUser returns at this point, which may still
        // be the value from before this fetch call.
        ScannerUserManager.getInstance().fetchScannerUser()
        if (ServiceLocator.accountManager().hasActiveAccount()) {
            populateData(ScannerUserManager.getInstance().getScannerUser())
        } else {
            // With no active account, only the avatar and name are refreshed, after 100 ms, and
            // the premium block keeps its previous state.
            Handler(Looper.getMainLooper()).postDelayed({
                refreshUserInfo()
            }, 100)
        }
        // 获取我页面的广告数据
        val account = ServiceLocator.accountManager().activeOrDefault
        val locationType = AdType.BANNER
        val callback = MeBannerCallback(this)
        if (LogForest.isLoggable(Log.ERROR, null)) {
            LogForest.log(Log.ERROR, null, null, "fetchAd")
        }
        // BannerSource runs on the io scheduler and BannerConsumer receives on the main thread.
        // Errors go to BannerAdManager.ErrorHandler and do not reach the callback.
        val disposable = Observable.create(BannerAdManager.BannerSource(account, locationType))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(BannerAdManager.BannerConsumer(locationType, account, callback), BannerAdManager.ErrorHandler)
        disposables.add(disposable)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.amsc_setting_complete -> {
                Tracker.trackEventWithFields("setting", "click_return", "return_superior_menu", null)
                val intent = Intent()
                setResult(Activity.RESULT_OK, intent)
                finish()
                overridePendingTransition(0, R.anim.amsc_slide_out_bottom)
            }
            R.id.amsc_settings_user_info -> {
                if (IAppCameraConnector.Holder.connector == null) {
                    IAppCameraConnector.Holder.connector = (AppContext.getApplication() as IAppCameraConnector.Factory).createConnector()
                }
                // Logged-in users open their profile. Anyone else is sent to sign-in, with
                // "setting_page" passed as the source.
                if (IAppCameraConnector.Holder.connector!!.isLoggedIn()) {
                    val intent = Intent()
                    intent.setClass(this, MagicProfileActivity::class.java)
                    startActivity(intent)
                    Tracker.trackEventWithFields("setting", "click_profile_picture", "register", null)
                } else {
                    Tracker.trackEventWithFields("setting", "click_profile_picture", "unregister", null)
                    if (IAppCameraConnector.Holder.connector == null) {
                        IAppCameraConnector.Holder.connector = (AppContext.getApplication() as IAppCameraConnector.Factory).createConnector()
                    }
                    IAppCameraConnector.Holder.connector!!.signIn(this, "setting_page")
                }
            }
            R.id.amsc_pass_code_settings -> {
                Tracker.trackEventWithFields("setting", "click_passcode_lock", "return_superior_menu", null)
                if (IAppCameraConnector.Holder.connector == null) {
                    IAppCameraConnector.Holder.connector = (AppContext.getApplication() as IAppCameraConnector.Factory).createConnector()
                }
                if (IAppCameraConnector.Holder.connector!!.isLoggedIn()) {
                    if (IAppCameraConnector.Holder.connector == null) {
                        IAppCameraConnector.Holder.connector = (AppContext.getApplication() as IAppCameraConnector.Factory).createConnector()
                    }
                    // A missing user counts as level 1
                    if ((IAppCameraConnector.Holder.connector!!.user()?.level ?: 1) == 1) {
                        ScannerUpgradeDialog(this,
                            ScannerUpgradeDialog.UpgradeType.PASS_CODE, object : ScannerUpgradeDialog.UpgradeListener { override fun upgrade() { refreshUserInfo() } }).show()
                    } else {
                        startActivity(Intent(this, MagicPassCodeActivity::class.java))
                    }
                } else {
                    // Logged-out users get the same passcode upgrade dialog as level-1 users.
                    ScannerUpgradeDialog(this,
                        ScannerUpgradeDialog.UpgradeType.PASS_CODE, object : ScannerUpgradeDialog.UpgradeListener { override fun upgrade() { refreshUserInfo() } }).show()
                }
            }
            R.id.amsc_settings_upgrade_info -> {
                val user = ScannerUserManager.getInstance().getScannerUser()
                // A null user fails this comparison, so visitors and users without a cached record
                // take the upgrade branch.
                if (user?.level == ScannerUserLevel.ADVANCED.level) {
                    // The tag comes from whether an account is active, not from the premium level,
                    // so premium users are tagged "basic_user" here.
                    Tracker.trackEventWithFields("setting", "show_privilege", getUserTypeTag(), null)
                    if (IAppCameraConnector.Holder.connector == null) {
                        IAppCameraConnector.Holder.connector = (AppContext.getApplication() as IAppCameraConnector.Factory).createConnector()
                    }
                    IAppCameraConnector.Holder.connector!!
                    startActivity(Intent(this, MoreEquityActivity::class.java))
                } else {
                    Tracker.trackEventWithFields("setting", "upgrade_me", getUserTypeTag(), null)
                    if (IAppCameraConnector.Holder.connector == null) {
                        IAppCameraConnector.Holder.connector = (AppContext.getApplication() as IAppCameraConnector.Factory).createConnector()
                    }
                    IAppCameraConnector.Holder.connector!!.upgrade(this, "setting")
                }
            }
            R.id.amsc_me_settings -> {
                startActivity(Intent(this, MagicSettingsActivity::class.java))
                Tracker.trackEventWithFields("setting", "click_setup", "", null)
            }
            R.id.amsc_me_about -> {
                startActivity(Intent().apply {
                    setClass(this@MagicMeActivity, MagicAboutActivity::class.java)
                })
                Tracker.trackEventWithFields("setting", "click_about", "", null)
            }
            R.id.amsc_area_ad -> {
                // 点击广告区域时的打点
                banner?.let {
                    // A click hides the ad area and saves the state as false under "key_me_", the
                    // account key and the ad's pid, and only then opens the ad's target. The click
                    // is tracked even when the URL is empty.
                    Tracker.trackEventWithFields("my_banner", "click_my_banner", it.pid.toString(), null)
                    findViewById<RelativeLayout>(R.id.amsc_area_ad).visibility = View.GONE
                    BannerAdManager.saveBannerState(
                            "key_me_", BannerAdManager.getAccountKey(
                                ServiceLocator.accountManager().activeOrDefault
                            ), it.pid, false)
                    if (!TextUtils.isEmpty(it.url)) {
                        // Deep links are resolved by DeepLinkHandler and any other URL opens in
                        // WebActivity. A null intent opens nothing.
                        intent = if (DeepLinkHandler.isCommLink(it.url)) {
                            DeepLinkHandler.getIntentForDeepLink(
                                ServiceLocator.accountManager().activeOrDefault, this, it.url
                            )
                        } else {
                            WebActivity.createWebIntent(this, Uri.parse(it.url), null)
                        }
                        if (intent != null) {
                            startActivity(intent)
                        }
                    }
                }
            }
            R.id.iv_ad_close -> {
                // 点击广告删除按钮时的打点
                banner?.let {Tracker.trackEventWithFields("my_banner", "close_my_banner", it.pid.toString(), null)
                    // Closing the ad hides it and saves the same false state as a click, but opens
                    // nothing.
                    findViewById<RelativeLayout>(R.id.amsc_area_ad).visibility = View.GONE
                    BannerAdManager.saveBannerState(
                            "key_me_",
                            BannerAdManager.getAccountKey(
                                ServiceLocator.accountManager().activeOrDefault
                            ),
                            it.pid,
                            false
                        )}

            }
        }
    }

    /**
     * Returns "basic_user" when an account is active and "visitor" otherwise.
     */
    private fun getUserTypeTag(): String {
        return if (ServiceLocator.accountManager().hasActiveAccount()) {
            "basic_user"
        } else {
            "visitor"
        }
    }

    /**
     * Posted to the main looper with a 100 ms delay, so callers on any thread can use it, and the
     * nullable lookups tolerate views that are missing by the time it runs.
     */
    @RxBusSubscribe(sticky = true)
    @Keep
    fun populateData(it: com.obnevio.library.ocr.bean.ScannerUser?) {
        Handler(Looper.getMainLooper()).postDelayed({
            refreshUserInfo()
            // The name and info are shown and the login prompt hidden even when the user is null.
            findViewById<TextView?>(R.id.amsc_settings_user_name)?.visibility = View.VISIBLE
            findViewById<TextView?>(R.id.amsc_settings_login)?.visibility = View.GONE
            findViewById<TextView?>(R.id.amsc_settings_info)?.visibility = View.VISIBLE
            // A null user or any level other than ADVANCED shows the upgrade prompt and login
            // texts and hides the arrow.
            if (it?.level == ScannerUserLevel.ADVANCED.level) {
                findViewById<TextView?>(R.id.amsc_premium_upgrade)?.visibility = View.GONE
                findViewById<ImageView?>(R.id.amsc_premium_arrow)?.visibility = View.VISIBLE
                findViewById<TextView?>(R.id.amsc_premium_title)?.setText(R.string.amsc_account_premium_title)
                // If npd is empty, the generic premium description is shown. Otherwise npd is put
                // into the expiry-time string.
                if (TextUtils.isEmpty(it.npd)) {
                    findViewById<TextView?>(R.id.amsc_premium_desc)?.setText(R.string.amsc_account_premium_desc)
                } else {
                    findViewById<TextView?>(R.id.amsc_premium_desc)?.text = getString(
                        R.string.amsc_account_expires_time, it.npd)
                }
            } else {
                findViewById<TextView?>(R.id.amsc_premium_upgrade)?.visibility = View.VISIBLE
                findViewById<ImageView?>(R.id.amsc_premium_arrow)?.visibility = View.GONE
                findViewById<TextView?>(R.id.amsc_premium_title)?.setText(R.string.amsc_premium_login_title)
                findViewById<TextView?>(R.id.amsc_premium_desc)?.setText(R.string.amsc_premium_login_desc)
            }
        }, 100)
    }

    /**
     * Avatar and name prefer the ProfileManager profile. They fall back to the account info when it has
     * no data or returns an empty value.
     */
    private fun refreshUserInfo() {
        try {
            val userPhoto = findViewById<AvatarImageView>(R.id.amsc_settings_user_photo)
            // For example, a logged-in profile with an empty nickname still shows the account
            // name, because the emptiness check falls back to the account info.
            val avatarPicUrl = if (ProfileManager.isLoggedInUser()) {
                ProfileManager.getInstance().avatarUrl
            } else {
                ServiceLocator.accountManager().getActiveOrDefault().getAccountInfo().getAvatarUrl()
            }
            userPhoto.loadUrl(
                if (TextUtils.isEmpty(avatarPicUrl)) {
                    ServiceLocator.accountManager().getActiveOrDefault().getAccountInfo().getAvatarUrl()
                } else {
                    avatarPicUrl
                }
            )
            val userName = findViewById<TextView>(R.id.amsc_settings_user_name)
            val userNameStr = if (ProfileManager.isLoggedInUser()) {
                ProfileManager.getInstance().nickname
            } else {
                ServiceLocator.accountManager().getActiveOrDefault().getAccountInfo().getName()
            }
            userName.text = if (TextUtils.isEmpty(userNameStr)) {
                ServiceLocator.accountManager().getActiveOrDefault().getAccountInfo().getName()
            } else {
                userNameStr
            }
        } catch (e: Exception) {
            // Any failure while reading the profile or account data replaces the avatar with the
            // login placeholder drawable and leaves the name as it was.
            findViewById<RoundedImageView>(R.id.amsc_settings_user_photo)?.setImageResource(R.drawable.amsc_user_photo_login)
            if (LogForest.isLoggable(Log.ERROR, null)) {
                LogForest.log(Log.ERROR, null, null, "updateAvatar exception: $e")
            }
        }
    }

    /**
     * Lets outside callers, such as a banner callback holding this activity, reach its private
     * state and methods.
     */
    companion object {
        @JvmStatic
        fun createIntent(context: Context) = Intent(context, MagicMeActivity::class.java)

        @JvmStatic
        fun setBanner(context: MagicMeActivity, banner: Banner?) {
            // This only stores the banner. Neither the ad area's visibility nor its image is
            // changed here.
            context.banner = banner
        }

        @JvmStatic
        fun refreshUserInfoNow(context: MagicMeActivity) {
            // Runs the refresh at once on the caller's thread, without the 100 ms delay that
            // populateData uses.
            context.refreshUserInfo()
        }
    }
}
