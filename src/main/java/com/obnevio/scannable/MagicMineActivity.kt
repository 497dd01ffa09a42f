/*
 * Builds the account screen: a profile header, a membership card, a promotion carousel, a feature
 * grid and rows that open settings, invoices, orders, coupons, redeem codes and other pages.
 * onCreate inflates the layout, sends the rows' clicks to the single onClick dispatcher, hooks up
 * the banner adapter and observes MagicMeViewModel, whose invoice load state flows into
 * handleInvoiceResult. Account state arrives through the sticky RxBus populateData event, the
 * logout broadcast and the onResume checks. Each of these paths ends in showUserView or
 * showLoggedOutView, posted with a 100 ms delay on the main looper. Subscriptions made in onCreate
 * and onResume are released in onDestroy.
 */
package com.obnevio.scannable

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.Keep
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.evernote.Evernote
import com.evernote.PrefKeys
import com.evernote.android.multishotcamera.magic.ai.PdfAiApolloUtil
import com.evernote.android.multishotcamera.magic.promo.NewUserPromoActivity
import com.evernote.android.multishotcamera.setting.MagicAboutActivity
import com.evernote.android.multishotcamera.view.ScannerUpgradeDialog
import com.evernote.client.tracker.Tracker
import com.evernote.ui.WebActivity
import com.evernote.ui.avatar.AvatarImageView
import com.evernote.ui.helper.AppHelper
import com.evernote.util.ActionBarUtils
import com.evernote.util.FeatureConfig
import com.evernote.util.ServiceLocator
import com.evernote.util.ToastUtils
import com.obnevio.library.ocr.bean.ScannerUser
import com.obnevio.library.ocr.bean.ScannerUserLevel
import com.obnevio.mine.activity.MineMessageActivity
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.scanner.CardCouponPackageActivity
import com.obnevio.scanner.gift.GiftManager
import com.obnevio.scannable.indicator.ScannerSkuManager
import com.obnevio.scannable.invoice.MagicInvoiceActivity
import com.obnevio.scannable.invoice.MagicMeViewModel
import com.obnevio.garrevik.GarreVikActivity
import com.obnevio.wallet.WalletOrderHistoryActivity
import com.obnevio.widget.AutoLoopRecyclerView
import com.obnevio.widget.IndicatorView
import api.auth.MarketingPromotionCardOrListReturn
import account3.LocationType
import app.config.AppConfig
import app.logging.LogForest
import app.user.ProfileManager
import avatar.AvatarNameBinder
import invoicead.InvoiceAdManager
import config.ConfigManager
import deeplink.DeepLinkHandler
import io.reactivex.disposables.CompositeDisposable
import payment.FeatureCatalog
import scanner.user.ScannerUserManager
import scannable.access.DateWindowChecker
import scannable.access.RedeemLauncher
import scannable.access.ScannerActions
import com.obnevio.rxbus.RxBus
import java.text.SimpleDateFormat
import java.util.Locale

class MagicMineActivity : ProfileBaseActivity(), View.OnClickListener, ProfileManager.AvatarListener {
    /**
     * Non-null while a logout receiver is held; registerReceiver uses it to avoid a second
     * registration, and cleanup clears it after unregistering.
     */
    private var logoutReceiver: BroadcastReceiver? = null
    /**
     * Assigned in onCreate; the invoice branches of onClick call loadOrders on it, so it must be
     * set before any click arrives.
     */
    private lateinit var viewModel: MagicMeViewModel
    /**
     * Holds the promotion fetches started by loadPromotions; a new one is added on every resume
     * and all are disposed together in onDestroy.
     */
    private val disposables = CompositeDisposable()
    /**
     * Created on first use, which is when onCreate attaches it to the banner RecyclerView or when
     * a promotion list arrives.
     */
    private val bannerAdapter: MagicBannerAdapter by lazy {
        MagicBannerAdapter(BannerClickListener(this))
    }

    /**
     * Requests banner promotions for the active or default account; the callback acts only on list
     * results, filling the carousel with the list or hiding the ad area when the list is empty.
     */
    private fun loadPromotions() {
        val user = ServiceLocator.accountManager().activeOrDefault
        val disposable = PromotionManager.fetchPromotion(
            user, LocationType.BANNER, object : PromotionCallback {
                override fun onShowList(promotionList: List<MarketingPromotionCardOrListReturn>) {
                    try {
                        if (LogForest.isLoggable(4, null)) {
                            LogForest.log(4, null, null, "fetchAd showList promotionList.size:" + promotionList.size)
                        }
                        // An empty list hides the whole ad area, so no blank carousel is shown.
                        if (promotionList.isEmpty()) {
                            findViewById<ConstraintLayout>(R.id.amsc_area_ad).visibility = View.GONE
                        } else {
                            findViewById<ConstraintLayout>(R.id.amsc_area_ad).visibility = View.VISIBLE
                            // setData runs first so that getDataSize below reports the new list
                            // rather than the previous one.
                            bannerAdapter.setData(promotionList)
                            // Old indicator children are cleared before the count is reset from
                            // the adapter's size.
                            findViewById<IndicatorView>(R.id.amsc_ad_indicator)?.removeAllViews()
                            findViewById<IndicatorView>(R.id.amsc_ad_indicator)?.setCount(bannerAdapter.getDataSize())
                            // The indicator starts at the carousel's current position folded into
                            // the list size, e.g. position 4 with 3 promotions gives index 1; a
                            // missing carousel counts as position 0. The list is non-empty in this
                            // branch, so the modulo never divides by zero.
                            findViewById<IndicatorView>(R.id.amsc_ad_indicator)?.setCurrentIndex((findViewById<AutoLoopRecyclerView>(R.id.amsc_ad_banner_rv)?.mCurrentPosition?:0) % promotionList.size)
                            // A fresh BannerPageListener is set for every list, so the indicator
                            // keeps following page changes after each refresh.
                            findViewById<AutoLoopRecyclerView>(R.id.amsc_ad_banner_rv)?.itemSelectedListener =
                                BannerPageListener(this@MagicMineActivity)
                        }
                    } catch (ex: Throwable) {
                        // Any failure while updating the banner views is logged and swallowed,
                        // leaving the area in whatever state it had reached.
                        if (LogForest.isLoggable(6, null)) {
                            LogForest.log(6, null, null, "fetchAd showList exception :$ex")
                        }
                    }
                }

                // Single-card and hide results are ignored on this screen; only onShowList changes
                // the UI.
                override fun onShow(pmc: MarketingPromotionCardOrListReturn) {
                }

                override fun onHide() {
                }
            })
        // Tracked so the pending fetch is disposed together with the activity in onDestroy.
        disposables.add(disposable)
    }

    /**
     * Tracking label for the upgrade and privilege clicks: "basic_user" with an active account,
     * otherwise "visitor".
     */
    private val accountType: String
        get() = if (ServiceLocator.accountManager().hasActiveAccount()) {
            "basic_user"
        } else {
            "visitor"
        }

    /**
     * Builds the version label from the package version name plus a build-flavour suffix, and for
     * CI or beta builds a revision and git hash, e.g. name N on a beta build becomes "N Beta
     * <B/H>", where B is the build string formatted with the revision and H is the hash.
     */
    private fun buildVersionName(context: Activity): String {
        val versionName = try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName!!
        } catch (e: Exception) {
            e.printStackTrace()
            // If the package info cannot be read, or its version name is null and the !! throws,
            // the label is empty.
            return ""
        }
        var version = versionName
        return try {
            // The flavour checks are exclusive and run in order, so a build reporting both CI and
            // Dev gets only " CI".
            if (ServiceLocator.features().isCiBuild()) {
                version += " CI"
            } else if (ServiceLocator.features().isDevBuild()) {
                version += " Dev"
            } else if (ServiceLocator.features().isBetaBuild()) {
                version += " Beta"
            }
            // Revision and hash are appended only for CI and beta builds, not for dev builds or
            // builds with none of the flags.
            if (ServiceLocator.features().isCiBuild() || ServiceLocator.features().isBetaBuild()) {
                val appConfig = AppConfig.getInstance(Evernote.getAppContext())
                val revision = appConfig.getReleasePropertyFromSet(AppConfig.PropertySource.BUILD, AppConfig.ReleaseProperty.REVISION)
                val hash = appConfig.getReleasePropertyFromSet(AppConfig.PropertySource.BUILD, AppConfig.ReleaseProperty.GIT_HASH)
                val builtAt = context.resources.getString(R.string.build, revision)
                version += " <$builtAt/$hash>"
            }
            version
        } catch (e: Exception) {
            e.printStackTrace()
            // A failure while adding suffixes keeps whatever label was built so far instead of
            // dropping it.
            version
        }
    }

    /**
     * Returns the same constant for every call and ignores the context argument.
     */
    private fun getVersionCode(context: Activity): Int {
        return 2026248
    }

    /**
     * The invoice row and the order-history row always share one visibility, shown only when
     * InvoiceAdManager has a non-empty URL.
     */
    private fun updateInvoiceVisibility() {
        if (InvoiceAdManager.getUrl().isNotEmpty()) {
            findViewById<RelativeLayout>(R.id.amsc_me_invoice).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.amsc_me_order_history).visibility = View.VISIBLE
        } else {
            findViewById<RelativeLayout>(R.id.amsc_me_invoice).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.amsc_me_order_history).visibility = View.GONE
        }
    }

    /**
     * Defers the logged-out view by 100 ms on the main looper; because populateData posts
     * showUserView with the same delay, whichever is posted later also runs later and overwrites
     * the other's view state.
     */
    private fun scheduleLoggedOutView() {
        Handler(Looper.getMainLooper()).postDelayed({ showLoggedOutView() }, 100)
    }

    /**
     * Resets the header and membership card to the logged-out state: placeholder photo, login
     * prompt, upgrade button visible, invoice button hidden and login-prompt texts on the card.
     */
    private fun showLoggedOutView() {
        findViewById<AvatarImageView>(R.id.amsc_settings_user_photo)?.setImageResource(R.drawable.amsc_user_photo_login)
        findViewById<TextView>(R.id.amsc_settings_user_name)?.visibility = View.GONE
        findViewById<TextView>(R.id.amsc_settings_login)?.visibility = View.VISIBLE
        findViewById<androidx.constraintlayout.widget.Group>(R.id.amsc_already_login_info)?.visibility = View.GONE
        findViewById<ImageView>(R.id.amsc_premium_img)?.setImageResource(R.drawable.amsc_settings_account_default)
        findViewById<TextView>(R.id.amsc_premium_upgrade)?.visibility = View.VISIBLE
        findViewById<TextView>(R.id.amsc_btn_invoice)?.visibility = View.GONE
        findViewById<TextView>(R.id.amsc_premium_title)?.setText(R.string.amsc_premium_login_title)
        findViewById<TextView>(R.id.amsc_premium_desc)?.setText(R.string.amsc_premium_login_desc)
    }

    /**
     * Reacts to the invoice load started by loadOrders: SUCCESS opens the invoice URL, EMPTY opens
     * MagicInvoiceActivity, FAILURE shows a generic error toast, and any other state does nothing.
     */
    private fun handleInvoiceResult(loadState: MagicMeViewModel.LoadState) {
        when (loadState) {
            MagicMeViewModel.LoadState.SUCCESS -> {
                val url = InvoiceAdManager.getUrl()
                // A SUCCESS with an empty URL opens nothing.
                if (url.isNotEmpty()) {
                    // App links go through DeepLinkHandler, which may yield no intent; any other
                    // URL opens in WebActivity as a promo page.
                    val intent = if (DeepLinkHandler.isCommLink(url)) {
                        DeepLinkHandler.getIntentForDeepLink(
                            ServiceLocator.accountManager().activeOrDefault,
                            this,
                            url
                        )
                    } else {
                        WebActivity.createPromoIntent(this, Uri.parse(url), null)
                    }
                    // Nothing is started when the deep link cannot be resolved to an intent.
                    if (intent != null) {
                        startActivity(intent)
                    }
                }
            }
            MagicMeViewModel.LoadState.EMPTY -> {
                val intent = Intent(this, MagicInvoiceActivity::class.java)
                startActivity(intent)
            }
            MagicMeViewModel.LoadState.FAILURE -> ToastUtils.showLong(R.string.amsc_error_generic)
            else -> {
            }
        }
    }

    private fun openPassCodeSettings() {
        startActivity(Intent(this, MagicPassCodeActivity::class.java))
    }

    /**
     * ProfileManager may call back while the screen is closing, so a destroyed or finishing
     * activity skips the view refresh.
     */
    override fun onAvatarLoaded(url: String?) {
        if (isDestroyed || isFinishing) return
        refreshAvatar()
    }

    /**
     * Observer target registered in onCreate; each emitted state is passed on unchanged.
     */
    private fun onInvoiceState(loadState: MagicMeViewModel.LoadState) {
        handleInvoiceResult(loadState)
    }

    /**
     * Fills the header and membership card for a logged-in account; a null scannerUser is handled
     * like a free user with no expiry date.
     */
    private fun showUserView(scannerUser: ScannerUser?) {
        refreshAvatar()
        findViewById<TextView>(R.id.amsc_settings_user_name)?.visibility = View.VISIBLE
        findViewById<TextView>(R.id.amsc_settings_login)?.visibility = View.GONE
        findViewById<Group>(R.id.amsc_already_login_info)?.visibility = View.VISIBLE
        // The registration date is formatted with a localized pattern in the default locale; any
        // failure is logged and leaves the previous text in place.
        try {
            findViewById<TextView>(R.id.amsc_settings_user_create_time)?.text =
                resources.getString(
                    R.string.amsc_mine_register_time,
                    SimpleDateFormat(
                        resources.getString(R.string.amsc_mine_register_time_format),
                        Locale.getDefault()
                    ).format(account.getAccountInfo().getAccountCreatedDate())
                )
        } catch (th: Throwable) {
            if (LogForest.isLoggable(6, null)) {
                LogForest.log(6, null, null, "format time exception:$th")
            }
        }
        // Only the ADVANCED level gets the premium card; every other level, and a missing user,
        // falls through to the free card.
        if (scannerUser != null && scannerUser.level == ScannerUserLevel.ADVANCED.level) {
            findViewById<TextView>(R.id.amsc_premium_upgrade)?.visibility = View.GONE
            findViewById<TextView>(R.id.amsc_btn_invoice)?.visibility = View.VISIBLE
            findViewById<TextView>(R.id.amsc_premium_title)?.setText(R.string.amsc_account_premium_title)
            // With no npd value the generic premium description is shown; otherwise the
            // description shows npd as the expiry.
            if (TextUtils.isEmpty(scannerUser.npd)) {
                findViewById<TextView>(R.id.amsc_premium_desc)?.setText(R.string.amsc_account_premium_desc)
            } else {
                findViewById<TextView>(R.id.amsc_premium_desc)?.text = getString(R.string.amsc_account_expires, scannerUser.npd)
            }
            findViewById<TextView>(R.id.amsc_vip_info)?.let {
                it.background = ContextCompat.getDrawable(it.context, R.drawable.amsc_vip_info_pmium_bg)
                it.text = it.resources.getString(R.string.amsc_account_info_premium)
                it.setTextColor(ContextCompat.getColor(it.context, R.color.magic_vip_prem_color))
                it.setCompoundDrawablesWithIntrinsicBounds(
                    ContextCompat.getDrawable(it.context, R.drawable.amsc_ic_vip_icon_premium),
                    null,
                    null,
                    null
                )
            }
            findViewById<ImageView>(R.id.amsc_premium_img)?.setImageResource(R.drawable.amsc_settings_account_premium)
        } else {
            findViewById<TextView>(R.id.amsc_premium_upgrade)?.visibility = View.VISIBLE
            findViewById<TextView>(R.id.amsc_btn_invoice)?.visibility = View.GONE
            // A config value of -1, which is also the default when the key is unset, means the
            // expiry hint is not limited to a time window.
            val vipExpireDisplayDuration = ConfigManager.getInstance()
                .getValue("vip_expire_display_duration", -1)
            // The free card shows the expired-membership title only when npd is set and either no
            // window is configured or isWithinDays accepts npd for that window; e.g. with a window
            // of 30, an npd that isWithinDays rejects falls back to the login title.
            if (scannerUser == null || scannerUser.npd.isEmpty() || (vipExpireDisplayDuration != -1 && !DateWindowChecker.isWithinDays(
                    scannerUser.npd,
                    vipExpireDisplayDuration
                ))
            ) {
                findViewById<TextView>(R.id.amsc_premium_title)?.setText(R.string.amsc_premium_login_title)
                findViewById<TextView>(R.id.amsc_premium_desc)?.setText(R.string.amsc_premium_login_desc)
            } else {
                findViewById<TextView>(R.id.amsc_premium_title)?.setText(R.string.amsc_account_premium_expires_title)
                findViewById<TextView>(R.id.amsc_premium_desc)?.text = getString(R.string.amsc_account_expires_time, scannerUser.npd)
            }
            // A user with any npd value is offered a renewal, all others a trial.
            if (scannerUser != null && scannerUser.npd.isNotEmpty()) {
                findViewById<TextView>(R.id.amsc_premium_upgrade)?.setText(R.string.amsc_premium_renew_now)
            } else {
                findViewById<TextView>(R.id.amsc_premium_upgrade)?.setText(R.string.amsc_premium_try)
            }
            findViewById<TextView>(R.id.amsc_vip_info)?.let {
                it.background = ContextCompat.getDrawable(it.context, R.drawable.amsc_vip_info_free_bg)
                it.text = it.resources.getString(R.string.amsc_account_info_free)
                val drawableLeft = ContextCompat.getDrawable(it.context, R.drawable.amsc_ic_vip_icon_free)
                it.setTextColor(ContextCompat.getColor(it.context, R.color.highlight))
                it.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, null, null)
            }
            findViewById<ImageView>(R.id.amsc_premium_img)?.setImageResource(R.drawable.amsc_settings_account_default)
        }
        // Runs last so the invoice rows reflect the current InvoiceAdManager URL each time the
        // user view is shown.
        updateInvoiceVisibility()
    }

    /**
     * Shows the upgrade dialog of the given type; its upgrade button opens the payment offer
     * tagged with source through UpgradeDialogListener.
     */
    private fun showUpgradeDialog(
        context: Activity,
        source: String,
        upgradeType: ScannerUpgradeDialog.UpgradeType
    ) {
        ScannerUpgradeDialog(
            context,
            upgradeType,
            UpgradeDialogListener(context, source)
        ).show()
    }

    /**
     * Binds the header photo and name through AvatarNameBinder; if binding throws, the login
     * placeholder photo is shown and the error is logged.
     */
    private fun refreshAvatar() {
        try {
            AvatarNameBinder.bindAvatar(findViewById(R.id.amsc_settings_user_photo))
            AvatarNameBinder.bindName(findViewById(R.id.amsc_settings_user_name))
        } catch (th: Exception) {
            findViewById<AvatarImageView>(R.id.amsc_settings_user_photo)?.setImageResource(R.drawable.amsc_user_photo_login)
            if (LogForest.isLoggable(6, null)) {
                LogForest.log(6, null, null, "updateAvatar exception: $th")
            }
        }
    }

    /**
     * Closes with RESULT_OK and an empty result intent; the transition override follows finish,
     * giving no enter animation and a slide-out-bottom exit.
     */
    private fun exit() {
        setResult(Activity.RESULT_OK, Intent())
        finish()
        overridePendingTransition(0, R.anim.amsc_slide_out_bottom)
    }

    /**
     * Registers the logout listener once; a second call while a receiver is held returns without
     * registering again. The action string here must match the one LogoutReceiver compares
     * against.
     */
    private fun registerReceiver() {
        if (logoutReceiver != null) return
        val receiver = LogoutReceiver()
        logoutReceiver = receiver
        val intentFilter = IntentFilter()
        intentFilter.addAction("com.obnevio.scannable.action.LOGOUT_DONE.V2")
        registerReceiver(receiver, intentFilter)
    }

    /**
     * Handles a banner tap by recording the click with the promotion id, marking the promotion
     * through setPromotionShown under the "key_me_" prefix for the active account, and then
     * opening its URL. A null promotion does nothing, and an empty URL is still tracked and marked
     * but opens nothing.
     */
    internal fun onBannerClick(pmc: MarketingPromotionCardOrListReturn?) {
        if (pmc != null) {
            Tracker.trackEvent("my_banner", "click_my_banner", pmc.pid.toString())
            val user = ServiceLocator.accountManager().activeOrDefault
            PromotionManager.setPromotionShown(
                "key_me_",
                PromotionManager.getAccountId(user),
                pmc.pid,
                false
            )
            if (!TextUtils.isEmpty(pmc.url)) {
                var intent: Intent? = null
                // App links resolve through DeepLinkHandler; other URLs open in WebActivity.
                if (DeepLinkHandler.isCommLink(pmc.url)) {
                    val deepLinkIntent = DeepLinkHandler.getIntentForDeepLink(
                        ServiceLocator.accountManager().activeOrDefault,
                        this,
                        pmc.url
                    )

                    // Logged-out users opening the student discount link log in first
                    if (!ServiceLocator.accountManager().hasActiveAccount() &&
                        pmc.url.startsWith("scannable://studentDiscount")
                    ) {
                        // The deep-link intent is handed to the login helper and intent stays
                        // null, so this branch starts nothing directly.
                        AppHelper.isLoggedInOrLaunchLogin(
                            this, -1,
                            false,
                            deepLinkIntent,
                            false,
                            "setting_page",
                            true
                        )
                    } else {
                        intent = deepLinkIntent
                    }
                } else {
                    intent = WebActivity.createPromoIntent(this, Uri.parse(pmc.url), null)
                }
                // A deep link that resolves to no intent is dropped without feedback.
                if (intent != null) {
                    startActivity(intent)
                }
            }
        }
    }

    /**
     * Unregisters the logout receiver if one is held; the field is cleared only when unregistering
     * succeeds, and an exception is printed rather than thrown, so onDestroy always continues.
     */
    fun cleanup() {
        if (logoutReceiver != null) {
            try {
                unregisterReceiver(logoutReceiver)
                logoutReceiver = null
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Back uses the same exit path as the close button, so the result and the exit animation
     * match.
     */
    override fun onBackPressed() {
        exit()
    }

    /**
     * Dispatches clicks from the rows wired in onCreate by view id; most account-bound rows track
     * a click and open their page, or, without an active account, track click_login_reg and start
     * login with a source label.
     */
    override fun onClick(view: View) {
        val id = view.id
        if (id == R.id.amsc_setting_complete) {
            TrackingHelper.trackEvent(
                "my_page",
                "click_return",
                ""
            )
            exit()
        } else if (id == R.id.amsc_settings_upgrade_info) {
            if (ScannerActions.isAdvancedUser()) {
                TrackingHelper.trackEvent(
                    "my_page",
                    "click_show_privilege",
                    accountType
                )
                FeatureCatalog.openEquityPage(this)
            } else {
                TrackingHelper.trackEvent(
                    "my_page",
                    "click_upgrade",
                    accountType
                )
                ScannerActions.openPaymentWithOffer(this, "setting")
            }
        } else if (id == R.id.amsc_tv_all_feature) {
            FeatureCatalog.openEquityPage(this)
        } else if (id == R.id.amsc_me_settings) {
            startActivity(Intent(this, MagicSettingsActivity::class.java))
            TrackingHelper.trackEvent(
                "my_page",
                "click_settings",
                ""
            )
        } else if (id == R.id.amsc_pass_code_settings) {
            // A logged-in user with no cached ScannerUser counts as FREE; free and logged-out
            // users both get the pass-code upgrade dialog instead of the settings page.
            if (ServiceLocator.accountManager().hasActiveAccount()) {
                val userLevel = ScannerUserManager.getInstance().getScannerUser()?.level
                    ?: ScannerUserLevel.FREE.level
                if (userLevel == ScannerUserLevel.FREE.level) {
                    TrackingHelper.trackEvent(
                        "my_page",
                        "click_passcode_lock",
                        "free"
                    )
                    showUpgradeDialog(
                        this,
                        "privacy_lock",
                        ScannerUpgradeDialog.UpgradeType.PASS_CODE
                    )
                } else {
                    TrackingHelper.trackEvent(
                        "my_page",
                        "click_passcode_lock",
                        "paying"
                    )
                    openPassCodeSettings()
                }
            } else {
                TrackingHelper.trackEvent(
                    "my_page",
                    "click_passcode_lock",
                    "free"
                )
                showUpgradeDialog(
                    this,
                    "privacy_lock",
                    ScannerUpgradeDialog.UpgradeType.PASS_CODE
                )
            }
        } else if (id == R.id.amsc_help_center) {
            // Opens the help centre page in the in-app web view.
            PdfAiApolloUtil.launchInnerWeb(this, "https://help.example/b/f9T7Q")
        } else if (id == R.id.amsc_me_about) {
            val intent = Intent()
            intent.setClass(this, MagicAboutActivity::class.java)
            startActivity(intent)
            TrackingHelper.trackEvent(
                "my_page",
                "click_about",
                ""
            )
        } else if (id == R.id.amsc_settings_user_info) {
            if (ServiceLocator.accountManager().hasActiveAccount()) {
                TrackingHelper.trackEvent(
                    "my_page",
                    "click_my_account",
                    ""
                )
                val intent = Intent()
                intent.setClass(this, MagicProfileActivity::class.java)
                startActivity(intent)
            } else {
                TrackingHelper.trackEvent(
                    "my_page",
                    "click_login_reg",
                    ""
                )
                AppHelper.launchLoginOrToast(
                    this,
                    "setting_page"
                )
            }
        } else if (id == R.id.amsc_vip_info) {
            if (ScannerActions.isAdvancedUser()) {
                TrackingHelper.trackEvent(
                    "my_page",
                    "click_show_privilege",
                    accountType
                )
                FeatureCatalog.openEquityPage(this)
            } else {
                TrackingHelper.trackEvent(
                    "my_page",
                    "click_upgrade",
                    accountType
                )
                ScannerActions.openPaymentWithOffer(this, "setting")
            }
        } else if (id == R.id.amsc_me_invoice) {
            if (ServiceLocator.accountManager().hasActiveAccount()) {
                TrackingHelper.trackEvent(
                    "my_page",
                    "click_invoice",
                    ""
                )
                // Invoice loading needs the network, so offline taps show the generic error and
                // stop before any load; the loadOrders result comes back through the state
                // observer into handleInvoiceResult.
                if (AppHelper.isNetworkUnreachable(this)) {
                    ToastUtils.showLong(R.string.amsc_error_generic)
                    return
                }
                viewModel.loadOrders()
            } else {
                TrackingHelper.trackEvent(
                    "my_page",
                    "click_login_reg",
                    ""
                )
                AppHelper.launchLoginOrToast(
                    this,
                    "invoice"
                )
            }
        } else if (id == R.id.amsc_btn_invoice) {
            // The top invoice button repeats the invoice row's flow but reports click_invoice_top.
            if (ServiceLocator.accountManager().hasActiveAccount()) {
                TrackingHelper.trackEvent(
                    "my_page",
                    "click_invoice_top",
                    ""
                )
                if (AppHelper.isNetworkUnreachable(this)) {
                    ToastUtils.showLong(R.string.amsc_error_generic)
                    return
                }
                viewModel.loadOrders()
            } else {
                TrackingHelper.trackEvent(
                    "my_page",
                    "click_login_reg",
                    ""
                )
                AppHelper.launchLoginOrToast(
                    this,
                    "invoice"
                )
            }
        } else if (id == R.id.amsc_me_order_history) {
            if (ServiceLocator.accountManager().hasActiveAccount()) {
                TrackingHelper.trackEvent(
                    "my_page",
                    "click_order_history",
                    ""
                )
                WalletOrderHistoryActivity.launch(this@MagicMineActivity)
            } else {
                TrackingHelper.trackEvent(
                    "my_page",
                    "click_login_reg",
                    ""
                )
                AppHelper.launchLoginOrToast(
                    this,
                    "order_history"
                )
            }
        } else if (id == R.id.amsc_me_message_center) {
            // The message centre opens without an account check.
            MineMessageActivity.start(this@MagicMineActivity)
        } else if (id == R.id.amsc_me_card_coupon_package) {
            // The coupon package needs an account; its row is visible only when GiftManager allows
            // it, as set in onCreate.
            if (ServiceLocator.accountManager().hasActiveAccount()) {
                CardCouponPackageActivity.start(this@MagicMineActivity)
            } else {
                TrackingHelper.trackEvent(
                    "my_page",
                    "click_login_reg",
                    ""
                )
                AppHelper.launchLoginOrToast(
                    this,
                    "setting_page"
                )
            }
        } else if (id == R.id.amsc_me_activate_code) {
            if (ServiceLocator.accountManager().hasActiveAccount()) {
                TrackingHelper.trackEvent(
                    "my_page",
                    "click_duihuan",
                    ""
                )
                RedeemLauncher.openRedeem(this@MagicMineActivity)
            } else {
                TrackingHelper.trackEvent(
                    "my_page",
                    "click_login_reg",
                    ""
                )
                AppHelper.launchLoginOrToast(
                    this,
                    "setting_page"
                )
            }
        } else if (id == R.id.amsc_me_student_certify) {
            if (ServiceLocator.accountManager().hasActiveAccount()) {
                // The first click persists the flag and hides the "new" badge at once; onResume
                // derives the badge from the same preference afterwards.
                if (!PrefKeys.STUDENT_CERTIFY_ENTRANCE_CLICKED.value) {
                    PrefKeys.STUDENT_CERTIFY_ENTRANCE_CLICKED.setValue(true)
                    findViewById<TextView>(R.id.amsc_me_student_certify_new).visibility =
                        View.GONE
                }
                TrackingHelper.trackEvent(
                    "my_page",
                    "click_student",
                    ""
                )
                GarreVikActivity.start(
                    this@MagicMineActivity,
                    "setting"
                )
            } else {
                TrackingHelper.trackEvent(
                    "my_page",
                    "click_login_reg",
                    ""
                )
                AppHelper.launchLoginOrToast(
                    this,
                    "setting_page"
                )
            }
        } else if (id == R.id.amsc_new_user_promo) {
            if (ServiceLocator.accountManager().hasActiveAccount()) {
                // Same first-click badge handling as student certification, using
                // newUserPromoEntranceClicked and the new_user_promo_tag view.
                if (!PrefKeys.newUserPromoEntranceClicked.value) {
                    PrefKeys.newUserPromoEntranceClicked.setValue(true)
                    findViewById<TextView>(R.id.new_user_promo_tag).visibility = View.GONE
                }
                TrackingHelper.trackEvent(
                    "my_page",
                    "click_pull_new_act",
                    ""
                )
                NewUserPromoActivity.launch(this@MagicMineActivity)
            } else {
                TrackingHelper.trackEvent(
                    "my_page",
                    "click_login_reg",
                    ""
                )
                AppHelper.launchLoginOrToast(
                    this,
                    "setting_page"
                )
            }
        }
    }

    /**
     * Sets up the screen in this order: RxBus registration, layout, avatar listener, view model,
     * version label, click wiring, feature grid and banner, invoice observer and logout receiver.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registers for the sticky populateData subscription before the rest of setup; the
        // matching unregister is in onDestroy.
        RxBus.getDefault().register(this)
        setContentView(R.layout.amsc_activity_mine)
        // Makes this activity the avatar listener so onAvatarLoaded can refresh the header.
        ProfileManager.getInstance().setAvatarListener(this)
        // ViewModelProvider keeps the same MagicMeViewModel across configuration changes of this
        // activity.
        viewModel =
            ViewModelProvider(this).get(MagicMeViewModel::class.java)
        // The version line combines buildVersionName with getVersionCode through the
        // amsc_settings_version_name format string.
        val version = buildVersionName(this)
        val versionCode = getVersionCode(this)
        (findViewById(R.id.amsc_settings_version_name) as TextView).text =
            resources.getString(R.string.amsc_settings_version_name, version, versionCode)
        findViewById<ImageView>(R.id.amsc_setting_complete).setOnClickListener(this)
        findViewById<ImageView>(R.id.amsc_me_message_center).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.amsc_settings_upgrade_info).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.amsc_pass_code_settings).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.amsc_me_settings).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.amsc_help_center).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.amsc_me_about).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.amsc_settings_user_info).setOnClickListener(this)
        findViewById<TextView>(R.id.amsc_vip_info)?.setOnClickListener(this)
        // A cached ScannerUser fills the views at once; with none, the views wait for a
        // populateData event or the logged-out check in onResume.
        val scannerUser = ScannerUserManager.getInstance().getScannerUser()
        if (scannerUser != null) {
            populateData(scannerUser)
        }
        findViewById<RelativeLayout>(R.id.amsc_me_invoice).setOnClickListener(this)
        findViewById<TextView>(R.id.amsc_btn_invoice).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.amsc_me_order_history).setOnClickListener(this)
        findViewById<TextView>(R.id.amsc_tv_all_feature).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.amsc_me_card_coupon_package).setOnClickListener(this)
        // The coupon row is shown only when GiftManager.isAssociateMemberShown is true.
        findViewById<RelativeLayout>(R.id.amsc_me_card_coupon_package).visibility =
            if (GiftManager.isAssociateMemberShown()) View.VISIBLE else View.GONE
        findViewById<RelativeLayout>(R.id.amsc_me_student_certify).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.amsc_new_user_promo).setOnClickListener(this)
        // The recruit row and the activation-code row are likewise gated by FeatureConfig flags,
        // read once here.
        findViewById<RelativeLayout>(R.id.amsc_new_user_promo).visibility =
            if (FeatureConfig.isRecruitUserEntryVisible()) View.VISIBLE else View.GONE
        findViewById<RelativeLayout>(R.id.amsc_me_activate_code).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.amsc_me_activate_code).visibility =
            if (FeatureConfig.isActivateCodeShown()) View.VISIBLE else View.GONE
        val rvFeature: RecyclerView? = findViewById(R.id.amsc_rv_mine_feature)
        if (rvFeature != null) {
            // The feature grid lays out five items per row.
            rvFeature.layoutManager = GridLayoutManager(this, 5)
            rvFeature.adapter = MagicMineFeatureAdapter(this)
        }
        val rvAd: AutoLoopRecyclerView? = findViewById(R.id.amsc_ad_banner_rv)
        if (rvAd != null) {
            // One PagerSnapHelper is attached to the carousel and also stored on its
            // pagerSnapHelper property before the layout manager and adapter are set.
            val pagerSnapHelper = PagerSnapHelper()
            pagerSnapHelper.attachToRecyclerView(rvAd)
            findViewById<AutoLoopRecyclerView>(R.id.amsc_ad_banner_rv).pagerSnapHelper = pagerSnapHelper
            findViewById<AutoLoopRecyclerView>(R.id.amsc_ad_banner_rv).loopPeriod = 5
            rvAd.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
            rvAd.adapter = bannerAdapter
        }
        // Invoice load states are observed with this activity as lifecycle owner, so delivery is
        // bound to its lifecycle.
        viewModel.getState().observe(this) { onInvoiceState(it) }
        updateInvoiceVisibility()
        // The logout receiver is registered here and removed by cleanup from onDestroy.
        registerReceiver()
        TrackingHelper.trackEvent(
            "my_page",
            "show",
            ""
        )
    }

    /**
     * cleanup runs before super.onDestroy; RxBus unregistration and disposal of pending promotion
     * fetches follow afterwards.
     */
    override fun onDestroy() {
        cleanup()
        super.onDestroy()
        RxBus.getDefault().unregister(this)
        disposables.dispose()
    }

    /**
     * Each resume refreshes offers, SKUs and the scanner user, reloads promotions and recomputes
     * the two "new" badges from preferences.
     */
    override fun onResume() {
        super.onResume()
        ScannerSkuManager.getInstance().fetchOfferRecord()
        ScannerSkuManager.getInstance().fetchSku()
        ScannerUserManager.getInstance().fetchScannerUser(false)
        // The pull-new-user SKU is fetched only for users who are not advanced.
        if (!ScannerActions.isAdvancedUser()) {
            ScannerSkuManager.getInstance().fetchPullNewUserSku(null, null)
        }
        // The logged-out state is applied again on every resume, which covers a logout that
        // happened while the screen was in the background.
        if (!ServiceLocator.accountManager().hasActiveAccount()) {
            scheduleLoggedOutView()
            updateInvoiceVisibility()
        }
        // Every resume adds another promotion fetch to disposables.
        loadPromotions()
        findViewById<TextView>(R.id.amsc_me_student_certify_new).visibility = if (PrefKeys.STUDENT_CERTIFY_ENTRANCE_CLICKED.value) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.new_user_promo_tag).visibility = if (PrefKeys.newUserPromoEntranceClicked.value) View.GONE else View.VISIBLE
    }

    @RxBusSubscribe(sticky = true)
    @Keep
    fun populateData(scannerUser: ScannerUser?) {
        // Without an active account the user argument is ignored and the logged-out view is
        // scheduled; otherwise showUserView runs after 100 ms on the main looper.
        if (!ServiceLocator.accountManager().hasActiveAccount()) {
            scheduleLoggedOutView()
            updateInvoiceVisibility()
        } else {
            Handler(Looper.getMainLooper()).postDelayed(
                { showUserView(scannerUser) }, 100
            )
        }
    }

    /**
     * Overrides the base activity's status-bar hook with this screen's colour resource.
     */
    override fun setStatusBarColor() {
        ActionBarUtils.setStatusBarColor(
            this,
            resources.getColor(R.color.amsc_color_EEEFF3)
        )
    }

    companion object {
        @JvmStatic
        fun launchIntent(context: Context): Intent {
            return Intent(context, MagicMineActivity::class.java)
        }
    }

    /**
     * Listens for the logout-done broadcast; a null intent or action becomes an empty string and
     * is ignored.
     */
    private inner class LogoutReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val action = intent?.action ?: ""
            if ("com.obnevio.scannable.action.LOGOUT_DONE.V2" == action) {
                // The account is checked again, so a broadcast received while an account is active
                // changes nothing.
                if (!ServiceLocator.accountManager().hasActiveAccount()) {
                    scheduleLoggedOutView()
                    updateInvoiceVisibility()
                }
            }
        }
    }
}
