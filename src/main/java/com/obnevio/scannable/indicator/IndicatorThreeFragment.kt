/*
 * Runs a trial upsell page that shows a price tip, a banner carousel, a consent checkbox, an
 * upgrade button and a skip link. An upgrade tap goes through login if needed, then the consent
 * prompt or a payment dialog, then createOrder, which asks WalletPayManager for an order and
 * chains into placeThirdPartyOrder to get payment info and hand off to Alipay. Payment outcomes
 * return through the PayCallback overrides, which all reset shared state through setPayState and
 * the shared mHandler; delayed order queries posted on that handler are dropped on each state
 * change and in onDestroyView. Sticky RxBus subscribers, registered in onCreateView, can close the
 * page early by opening the camera. pendingUpgrade carries a tap made while logged out into the
 * login result and later SKU events.
 */
package com.obnevio.scannable.indicator

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.Keep
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.evernote.Evernote
import com.evernote.android.multishotcamera.MagicPresenter
import com.evernote.android.multishotcamera.R
import com.evernote.android.multishotcamera.magic.MagicCameraActivity
import com.evernote.android.multishotcamera.magic.data.MagicPref
import com.evernote.client.tracker.Tracker
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.helper.AppHelper
import com.evernote.util.ServiceLocator
import com.evernote.util.ToastUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.obnevio.library.ocr.bean.ScannerUser
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.scannable.TrackingHelper
import com.obnevio.scanner.Banner
import com.obnevio.scanner.BannerBean
import com.obnevio.scanner.UpgradeFailedActivity
import com.obnevio.scanner.UpgradeSuccessActivity
import com.obnevio.scanner.discount.ScalePageTransformer
import com.obnevio.scanner.discount.ScannerDiscountBannerAdapter
import com.obnevio.scanner.event.PayRetryEvent
import com.obnevio.scanner.model.MemberSkuResponse
import com.obnevio.scanner.model.PaymentWay
import com.obnevio.scanner.model.SkuDetail
import com.obnevio.wallet.PayType
import com.obnevio.wallet.WalletManager
import com.obnevio.wallet.WalletPayManager
import com.obnevio.wallet.request.orders.OrderResult
import com.obnevio.wallet.request.orders.OrderWithPayInfo
import com.obnevio.wallet.request.reply.model.Order
import com.obnevio.wallet.request.reply.model.OrderType
import kotlinx.android.synthetic.main.fragment_scanner_nux_abtest_indicator.*
import org.json.JSONException
import org.json.JSONObject
import json.toJson
import app.feedback.ToastMessages
import app.logging.LogForest
import payment.TermsDialog
import pricing.PriceTier
import scanner.user.ScannerUserManager
import com.obnevio.rxbus.RxBus
import config.ConfigManager
import scannable.access.ScannerActions

class IndicatorThreeFragment : EvernoteFragment(), WalletPayManager.PayCallback,
    UpgradeClickListener,
    ScannerOfferCallback {

    /**
     * Holds whichever payment dialog showCommonPaymentDialog or showFreeTrialPaymentDialog last
     * opened; both refuse to open a second one while this one is showing.
     */
    private var dialog: AlertDialog? = null
    /**
     * Set only by handleTrialUpgrade for a logged-out tap and cleared only when clickUpgrade finds
     * a trial SKU; while set, receiveSkuResponse restarts the purchase and clickUpgrade stays
     * silent when SKU data is missing.
     */
    private var pendingUpgrade = false

    /**
     * Sent with every order request and order query and with the success tracking event.
     */
    private var abTestKey = "nux_abtest"

    private var paymentWay = PaymentWay.UNKNOWN

    /**
     * Every event goes under one fixed category with an empty label, a null value and the current
     * A/B test parameters attached.
     */
    fun trackEvent(action: String) {
        Tracker.trackEventWithParams(
            "nux_trial_upsell",
            action,
            "",
            null,
            AbTestManager.getTrackingParams()
        )
    }

    override fun getDialogId(): Int {
        return 0
    }

    override fun getFragmentName(): String {
        return "IndicatorThreeFragment"
    }

    /**
     * Runs each time the pager makes this page visible, so a return to the page logs saw_upsell
     * again.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        if (isVisibleToUser) {
            trackEvent("saw_upsell")
        }
    }

    /**
     * Does nothing without a host activity; when the helper reports no login, a toast is shown and
     * the login result comes back to onActivityResult with the given request code.
     */
    private fun requireLogin(requestCode: Int) {
        val activity = hostActivity ?: return

        if (!AppHelper.isLoggedInOrLaunchLogin(
                this,
                requestCode,
                false,
                activity.intent,
                false,
                "nux_abtest"
            )
        ) {
            ToastUtils.showLong(R.string.amsc_account_please_login)
        }
    }

    /**
     * Finishing the host keeps the upsell screen out of the back stack once the camera opens.
     */
    private fun openMagicCamera() {
        val intent = Intent()
        context?.let {
            intent.setClass(it, MagicCameraActivity::class.java)
        }
        startActivity(intent)
        hostActivity?.finish()
    }

    /**
     * The reference is cleared only when the dialog was showing, so a dialog that closed by itself
     * stays referenced.
     */
    private fun dismissDialog() {
        if (dialog?.isShowing == true) {
            dialog?.dismiss()
            dialog = null
        }
    }

    /**
     * Routes results by request code: a finished login with an account opens the camera if an
     * offer exists, otherwise it starts the purchase. An abandon login opens the camera whatever
     * its result. A cancelled payment return triggers a re-check. Anything else, including a login
     * request that ends with no account, only removes the progress dialog.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (LogForest.isLoggable(Log.DEBUG, null)) {
            LogForest.log(Log.DEBUG, null, null, "onActivityResult: requestCode $requestCode, resultCode $resultCode")
        }
        if (requestCode == LOGIN_REQUEST_CODE && ServiceLocator.accountManager().hasActiveAccount()) {
            if (ScannerSkuManager.getInstance().hasFreeTrialOrDiscount()) {
                openMagicCamera()
            } else {
                startPurchase()
            }
        } else if (requestCode == ABANDON_LOGIN_REQUEST_CODE) {
            openMagicCamera()
        } else if (resultCode == Activity.RESULT_CANCELED && requestCode == POST_PAYMENT_REQUEST_CODE) { // handle RESULT_CANCELED
            // Waits WAIT_TIME (1000 ms), then refreshes the user and queries the order, so a
            // payment that went through despite the cancel code can still be detected.
            mHandler.postDelayed(
                {
                    retryCount = 0
                    ScannerUserManager.getInstance().fetchScannerUser()
                    WalletPayManager.getInstance().queryOrderWithOffer(abTestKey)
                },
                WAIT_TIME
            )
        } else {
            if (isDialogShowing(POST_PAYMENT_DIALOG_ID)) {
                betterRemoveDialog(POST_PAYMENT_DIALOG_ID)
            }
        }
    }

    /**
     * Consent prompt kept so showPromptDialog can avoid stacking a second one.
     */
    private var promptDialog: TermsDialog? = null
    /**
     * One of the STATE_ constants; handleTrialUpgrade reads it to block a second purchase after
     * STATE_SUCCEED.
     */
    private var payState = STATE_INIT
    /**
     * Any state change also drops every pending handler callback and resets retryCount, which
     * stops any order polling in progress.
     */
    private fun setPayState(state: Int) {
        payState = state
        mHandler.removeCallbacksAndMessages(null)
        retryCount = 0
    }

    override fun onCancel() {
        if (LogForest.isLoggable(Log.DEBUG, null)) {
            LogForest.log(Log.DEBUG, null, null, "pay onCancel")
        }
        setPayState(STATE_CANCEL)
        betterRemoveDialog(POST_PAYMENT_DIALOG_ID)
    }

    /**
     * Counts the delayed order queries that reTry actually ran.
     */
    private var retryCount = 0
    /**
     * Unlike setPayState, this keeps retryCount, so the count grows across calls. With a maxRetry
     * of 3, the first three calls each queue a query that bumps the count after 1000 ms, and the
     * fourth call removes the dialog and resets the count instead.
     */
    override fun reTry() {
        if (LogForest.isLoggable(Log.DEBUG, null)) {
            LogForest.log(Log.DEBUG, null, null, "pay reTry")
        }
        payState = STATE_INIT
        mHandler.removeCallbacksAndMessages(null)
        if (retryCount >= WalletPayManager.getInstance().maxRetry) {
            betterRemoveDialog(POST_PAYMENT_DIALOG_ID)
            retryCount = 0
            return
        }
        mHandler.postDelayed(
            {
                WalletPayManager.getInstance().queryOrderWithOffer(abTestKey)
                retryCount++
            },
            WAIT_TIME
        )
    }

    /**
     * When showCodeToast handles the error code, the toast is the only feedback; otherwise the
     * failure screen opens.
     */
    override fun onFailed(errorCode: String?) {
        if (LogForest.isLoggable(Log.ERROR, null)) {
            LogForest.log(Log.ERROR, null, null, "pay onFailed errorCode $errorCode")
        }
        setPayState(STATE_FAILURE)
        betterRemoveDialog(POST_PAYMENT_DIALOG_ID)
        if (ToastMessages.showCodeToast(errorCode)) {
            return
        }
        val activity = hostActivity
        UpgradeFailedActivity.start(activity, true)
    }

    /**
     * Pending callbacks are removed first so no delayed order query fires after the view is gone;
     * unregistering pairs with the register call in onCreateView.
     */
    override fun onDestroyView() {
        mHandler.removeCallbacksAndMessages(null)
        RxBus.getInstance().unregister(this)
        betterRemoveDialog(POST_PAYMENT_DIALOG_ID)
        dismissDialog()
        super.onDestroyView()
    }

    /**
     * Setting STATE_SUCCEED stops polling and blocks repeat purchases. The method then refreshes
     * the balance and the scanner user, turns the watermark preference off, raises local save
     * days, and replaces this screen with the success activity.
     */
    override fun onPayed(order: Order?) {
        TrackingHelper.trackPageEvent("push_page", "purchase_success_premium_year_auto_renew", abTestKey, "push_page", "success")
        setPayState(STATE_SUCCEED)
        betterRemoveDialog(POST_PAYMENT_DIALOG_ID)
        dismissDialog()
        if (LogForest.isLoggable(Log.DEBUG, null)) {
            LogForest.log(Log.DEBUG, null, null, "IndicatorThreeFragment pay onPayed")
        }
        WalletManager.getInstance().fetchBalance()
        MagicPref.setBoolean(
            context,
            "WATER_MARK_SWITCH",
            false
        )
        ScannerUserManager.getInstance().fetchScannerUser()
        Evernote.getInstance()
            .let {
                MagicPresenter.getInstance(it).apply {
                    updateLocalSaveDaysToSeven()
                }
            }

        hostActivity?.let {
            UpgradeSuccessActivity.start(it, true)
        }
        hostActivity?.finish()
    }

    /**
     * Needs a trial SKU. Without one it shows a network-error toast unless an upgrade is pending,
     * in which case it returns quietly and receiveSkuResponse retries once SKU data arrives.
     */
    override fun clickUpgrade(paymentWay: PaymentWay) {
        if (findFreeTrialSku() == null) {
            if (!pendingUpgrade) {
                ToastUtils.showLong(R.string.amsc_network_error)
            }
            return
        }
        pendingUpgrade = false
        // Ticks the visible checkbox so later startPurchase calls take the direct clickUpgrade
        // branch.
        if (cb_purchase?.visibility == View.VISIBLE) {
            cb_purchase?.isChecked = true
        }
        this.paymentWay = paymentWay
        createOrder(findFreeTrialSku())
    }

    /**
     * Shows the progress dialog and resets state before requesting. freeTrial is true for a null
     * SKU or a SKU with a trial flag and positive days. For example, a SKU with freeTrail true and
     * 7 days orders as a trial period with the sign pay type. With 0 days, both orderWith and
     * payType stay 0.
     */
    private fun createOrder(skuDetail: SkuDetail?) {
        betterShowDialog(POST_PAYMENT_DIALOG_ID)
        mHandler.removeCallbacksAndMessages(null)
        setPayState(STATE_INIT)
        val freeTrial = skuDetail == null || (skuDetail.freeTrail && skuDetail.freeTrailDays > 0)

        var orderWith = 0
        var payType = 0
        if (freeTrial) {
            orderWith = OrderType.TRIAL_PERIOD.type()
            payType = PayType.FREE_WITH_ALIPAY_SIGN.payType()
        }
        // 没有sku信息时使用的默认商品
        val  memberSkuRaiseStoreProductId =
            if (ScannerSkuManager.getInstance().isRaisePrice()) {
                "SCANNER_VIP_1year_RE_425192212202"
            } else {
                "SCANNER_VIP_RECURRING_8QL46_FQF9M_K3MHY_428191502202"
            }

        // Registered before the request so the later payment outcome reaches onPayed, onFailed,
        // onCancel or reTry.
        WalletPayManager.getInstance().setPayCallback(this)
        WalletPayManager.getInstance().requestOrderFull(
            skuDetail?.productCode
                ?: memberSkuRaiseStoreProductId,
            "",
            abTestKey,
            freeTrial,
            orderWith,
            payType,
            object : WalletPayManager.OrderCreateCallback {
                override fun onOrderCreatedFailed() {
                    if (LogForest.isLoggable(Log.INFO, null)) {
                        LogForest.log(Log.INFO, null, null, "purchase onOrderCreatedFailed ")
                    }
                    betterRemoveDialog(POST_PAYMENT_DIALOG_ID)
                    // A failure on a reachable network removes the dialog without any toast.
                    if (AppHelper.isNetworkUnreachable(context)) {
                        ToastUtils.showLong(R.string.amsc_payment_no_network)
                    }
                }

                override fun onOrderCreatedSuccess(orderResult: OrderResult) {
                    if (LogForest.isLoggable(Log.INFO, null)) {
                        LogForest.log(Log.INFO, null, null, "purchase onOrderCreatedSuccess orderResult:$orderResult ")
                    }
                    // The second step needs the order number from this first one.
                    placeThirdPartyOrder(skuDetail, orderResult.order.orderNumber, freeTrial)
                }
            })
    }

    /**
     * Returns the first SKU that has a trial flag and positive trial days, or null when the
     * response, its list or any such entry is missing.
     */
    private fun findFreeTrialSku(): SkuDetail? {
        val response = ScannerSkuManager.getInstance().getMemberSku()
        return response?.skuDetails?.firstOrNull { it.freeTrail && it.freeTrailDays > 0 }
    }

    fun placeThirdPartyOrder(
        skuDetail: SkuDetail?,
        orderNumber: String?,
        isFreeTrial: Boolean
    ) {
        // A trial always uses the sign pay type. Otherwise a recurring SKU uses
        // ALIPAY_APP_RECURRING and any other or null SKU uses ALIPAY_APP_SCANNER.
        val defaultPayType = if (skuDetail?.recurring == true) {
            PayType.ALIPAY_APP_RECURRING.payType()
        } else {
            PayType.ALIPAY_APP_SCANNER.payType()
        }

        val payType = if (isFreeTrial) {
            PayType.FREE_WITH_ALIPAY_SIGN.payType()
        } else {
            defaultPayType
        }

        WalletPayManager.getInstance()
            .placeThirdPartyOrder(orderNumber, payType, abTestKey, object : WalletPayManager.PayInfoCallback {

                override fun onPayInfoFailed() {
                    if (LogForest.isLoggable(Log.INFO, null)) {
                        LogForest.log(Log.INFO, null, null, "placeThirdPartyOrder onPayInfoFailed")
                    }
                    betterRemoveDialog(POST_PAYMENT_DIALOG_ID)
                    if (AppHelper.isNetworkUnreachable(context)) {
                        ToastUtils.showLong(R.string.amsc_payment_no_network)
                    }
                }

                override fun onPayInfoSuccess(orderWithPayInfo: OrderWithPayInfo) {
                    if (LogForest.isLoggable(Log.INFO, null)) {
                        LogForest.log(Log.INFO, null, null, "placeThirdPartyOrder onPayInfoSuccess OrderWithPayInfo:${orderWithPayInfo.toJson()}")
                    }
                    // The progress dialog stays up only for the WXPAY sign type; the branch below
                    // dispatches on the pay type in the server's order, not the requested one.
                    if (orderWithPayInfo.order.payType != PayType.WXPAY_PAY_WITH_WXAPY_APP_SIGN) {
                        betterRemoveDialog(POST_PAYMENT_DIALOG_ID)
                    }
                    // Plain app payment goes through the host activity, while recurring and
                    // trial-sign payments go through the QR fragment flow; other types do nothing.
                    // Unparsable payInfo is printed and dropped.
                    when (orderWithPayInfo.order.payType) {
                        PayType.ALIPAY_APP_SCANNER -> {
                            try {
                                WalletPayManager.getInstance().payByAlipay(hostActivity, JSONObject(orderWithPayInfo.payInfo))
                            } catch (e: JSONException) {
                                e.printStackTrace()
                            }
                        }

                        PayType.ALIPAY_APP_RECURRING, PayType.FREE_WITH_ALIPAY_SIGN -> {
                            try {
                                WalletPayManager.getInstance().payByAlipayQrFragment(this@IndicatorThreeFragment, JSONObject(orderWithPayInfo.payInfo))
                            } catch (e: JSONException) {
                                e.printStackTrace()
                            }
                        }

                        else -> {
                        }
                    }
                }
            })
    }

    /**
     * A visible ticked box pays directly with ALI_PAY, and a visible unticked box asks for consent
     * first. Because initView always shows the box, the dialog path is reached only when
     * cb_purchase is null.
     */
    private fun startPurchase() {
        if (cb_purchase?.visibility == View.VISIBLE && cb_purchase?.isChecked ==true) {
            clickUpgrade(PaymentWay.ALI_PAY)
            return
        }
        if (cb_purchase?.visibility == View.VISIBLE && cb_purchase?.isChecked == false) {
            showPromptDialog()
            return
        }
        showPaymentStyle()
    }

    /**
     * The prompt gets this fragment as its listener; its dismissal lands in onDismiss.
     */
    private fun showPromptDialog() {
        if (promptDialog?.isShowing == true) {
            return
        }
        promptDialog = TermsDialog(mActivity, this@IndicatorThreeFragment)
        promptDialog?.show()
    }

    /**
     * A remote config flag, false by default, picks the free-trial dialog over the common one.
     */
    private fun showPaymentStyle() {
        val isNewStyle = ConfigManager.getInstance().getValue(
            "scanner_alipay_freetrail_second_confirm_huawei",
            false
        )
        if (isNewStyle) {
            showFreeTrialPaymentDialog()
        } else {
            showCommonPaymentDialog()
        }
    }

    /**
     * The trial SKU may be null here; the dialog reports the choice back through clickUpgrade.
     */
    private fun showCommonPaymentDialog() {
        if (dialog?.isShowing == true) {
            return
        }
        val activity = hostActivity ?: return
        val freeTrailSku = findFreeTrialSku()
        if (LogForest.isLoggable(Log.INFO, null)) {
            LogForest.log(Log.INFO, null, null, "showCommonPaymentDialog freeTrailSku $freeTrailSku")
        }
        dialog = ScannerNuxPaymentDialog(activity, freeTrailSku, this)
        dialog?.show()
    }

    private fun showFreeTrialPaymentDialog() {
        if (dialog?.isShowing == true) {
            return
        }
        val activity = hostActivity ?: return
        val skuDetail = findFreeTrialSku()
        if (LogForest.isLoggable(Log.INFO, null)) {
            LogForest.log(Log.INFO, null, null, "showFreeTrialPaymentDialog freeTrailSku $skuDetail")
        }
        dialog = ScannerNuxFreeTrialPaymentDialog(activity, skuDetail, this)
        dialog?.show()
    }

    /**
     * A logged-out user is marked pending and sent to login, and an advanced user goes straight to
     * the camera. Anyone else starts the purchase unless this fragment already recorded a
     * successful payment.
     */
    private fun handleTrialUpgrade() {
        if (!ServiceLocator.accountManager().hasActiveAccount()) {
            pendingUpgrade = true
            requireLogin(LOGIN_REQUEST_CODE)
        } else {
            if (ScannerActions.isAdvancedUser()) { // 是付费用户，直接进入
                openMagicCamera()
            } else {
                if (payState != STATE_SUCCEED) {
                    startPurchase()
                }
            }
        }
    }

    /**
     * Wraps the current tip text between the left and right strings and colors the price white,
     * but only when the price is found after the start. For example, a left string of "Only " with
     * price "12" gives a span from 5 to 7. Empty tip text leaves the view untouched.
     */
    private fun stylePriceTip() {
        val priceText = tv_price_tip?.text
        if (priceText.isNullOrEmpty()) {
            return
        }
        val left = resources.getString(R.string.amsc_nux_abtest_price_tip_left)
        val right = resources.getString(R.string.amsc_nux_abtest_price_tip_right)
        val spannable = SpannableStringBuilder()
        spannable.append(left).append(priceText).append(right)

        val leftIndex = spannable.indexOf(priceText.toString())
        val price = priceText.toString()
        val priceIndex = spannable.indexOf(price)
        val spanColor = ForegroundColorSpan(
            ContextCompat.getColor(
                Evernote.getAppContext(),
                R.color.scanner_white
            )
        )
        if (leftIndex > 0) {
            spannable.setSpan(
                spanColor,
                leftIndex,
                leftIndex + priceText.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }

        if (priceIndex > 0) {
            spannable.setSpan(
                spanColor,
                priceIndex,
                priceIndex + price.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }

        tv_price_tip?.text = spannable
    }
    /**
     * Reads banners from the "normal" entry of a JSON config map. A blank config, a missing or
     * empty entry, or a parse error falls back to one default banner.
     */
    private fun initBanners() {
        val banners = ArrayList<BannerBean>()
        var initIndex = 0
        var autoDelay: Long = 0

        val json: String? = ConfigManager.getInstance().getValue(
            "scanner_payment_banners_new",
            ""
        )
        if (json.isNullOrBlank()) {
            banners.add(
                BannerBean(
                    "https://cdn.obnevio.com/market/scannable/20220107/banner0.png",
                    "#00a8cc"
                )
            )
        } else {
            try {
                val map: Map<String, Banner> = Gson().fromJson(json, object : TypeToken<Map<String, Banner>>() {}.type)
                val banner = map["normal"]
                if (banner == null || banner.banner.isNullOrEmpty()) {
                    banners.add(
                        BannerBean(
                            "https://cdn.obnevio.com/market/scannable/20220107/banner0.png",
                            "#00a8cc"
                        )
                    )
                } else {
                    banners.addAll(banner.banner)
                    // The pause is given in seconds; for example, 3 becomes 3000 ms of delay.
                    autoDelay = (banner.initial_pause_seconds * 1000).toLong()
                    initIndex = banner.initial_index
                    // Clamps the start index into 0 until size - 1; for example, index 9 with 4
                    // banners becomes 3.
                    if (banner.initial_index < 0) {
                        initIndex = 0
                    }
                    if (banner.initial_index >= banner.banner.size) {
                        initIndex = banner.banner.size - 1
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                banners.add(
                    BannerBean(
                        "https://cdn.obnevio.com/market/scannable/20220107/banner0.png",
                        "#00a8cc"
                    )
                )
            }
        }

        viewpager.setPageTransformer(false, ScalePageTransformer(AppHelper.getDisplayWidth().toInt()))
        viewpager.delayLoop = autoDelay
        val adapter = ScannerDiscountBannerAdapter()
        viewpager.offscreenPageLimit = 7
        viewpager.adapter = adapter

        viewpager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // The dot is the page position modulo the banner count; with 3 banners, position 5
            // lights dot 2. Reaching position 2 jumps without animation to banners.size + 2.
            override fun onPageSelected(position: Int) {
                if (position == 2) {
                    viewpager.setCurrentItem(banners.size + 2, false)
                }
                indicator.currentIndex = position % banners.size
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })

        indicator.count = banners.size
        adapter.setBanners(banners)
        adapter.notifyDataSetChanged()

        // Starts at no lower than position 2. With 3 banners and initIndex 1 that is position 4
        // and dot 1; with 1 banner it is position 2 and dot 0.
        val initialCurrentItem = Math.max(2, banners.size + initIndex)
        viewpager.setCurrentItem(initialCurrentItem)
        indicator.currentIndex = initialCurrentItem % banners.size
    }

    /**
     * Its click logs the clause event and opens the auto-renewal terms page.
     */
    private fun createBusinessTermsSpan(): ClickableSpan {
        return object : ClickableSpan() {
            override fun onClick(widget: View) {
                Tracker.trackEvent(
                    "payment",
                    "click_auto_renew_clause",
                    "auto_renew_clause"
                )
                ScannerActions.openAutoRenewalTerms(hostActivity)
            }

        }
    }

    /**
     * Its click logs the same clause event and opens the commercial terms page.
     */
    private fun createAutoRenewSpan(): ClickableSpan {
        return object : ClickableSpan() {
            override fun onClick(widget: View) {
                Tracker.trackEvent(
                    "payment",
                    "click_auto_renew_clause",
                    "auto_renew_clause"
                )
                ScannerActions.openCommercialTerms(hostActivity)
            }

        }
    }

    /**
     * Sticky, so the latest user event is also delivered on registration; an advanced user closes
     * any payment dialog and goes to the camera.
     */
    @RxBusSubscribe(sticky = true)
    @Keep
    fun receiveScannerUserInfo(scannerUser: ScannerUser) {
        if (LogForest.isLoggable(Log.INFO, null)) {
            LogForest.log(Log.INFO, null, null, "receive scannerUser")
        }
        if (ScannerActions.isAdvancedUser()) {
            dismissDialog()
            openMagicCamera()
        }
    }

    /**
     * When an offer record shows a free trial or discount is available, the page closes into the
     * camera the same way.
     */
    @RxBusSubscribe(sticky = true)
    @Keep
    fun receiveOfferRecordInfo(scannerOfferRecord: ScannerOfferRecord) {
        if (LogForest.isLoggable(Log.INFO, null)) {
            LogForest.log(Log.INFO, null, null, "receive scannerOfferRecord")
        }
        if (ScannerSkuManager.getInstance().hasFreeTrialOrDiscount()) {
            dismissDialog()
            openMagicCamera()
        }
    }

    /**
     * Acts only while the fragment is attached and not being removed: it re-renders the price tip
     * and resumes a purchase left pending by login or missing SKU data.
     */
    @RxBusSubscribe(sticky = true)
    @Keep
    fun receiveSkuResponse(response: MemberSkuResponse?) {
        if (isAdded && !isRemoving) {
            val priceText = if (ScannerSkuManager.getInstance().isRaisePrice()) {
                PriceTier.RAISE_PRICE.price.toInt().toString()
            } else {
                PriceTier.NORMAL_PRICE.price.toInt().toString()
            }

            tv_price_tip?.text =
                getString(R.string.amsc_nux_abtest_price_tip_mid,priceText)
            stylePriceTip()
            if (pendingUpgrade) {
                startPurchase()
            }
        }
    }

    /**
     * Each retry event builds a new order from the current trial SKU.
     */
    @RxBusSubscribe(sticky = true)
    @Keep
    fun retryEvent(payRetryEvent: PayRetryEvent) {
        createOrder(findFreeTrialSku())
    }

    /**
     * The synthetic view references used by initView and initBanners exist only after the view is
     * created.
     */
    override fun onViewCreated(view1: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view1, savedInstanceState)
        initView()
        initBanners()
    }

    /**
     * Finds both term phrases in the description. The business-terms phrase gets the span from
     * createAutoRenewSpan and the auto-renewal phrase gets the one from createBusinessTermsSpan,
     * each colored blue. Phrases at index 0 or absent stay plain, and LinkMovementMethod is what
     * makes the spans respond to taps.
     */
    private fun styleTermsText() {
        val term = tv_price_des?.text
        if (term.isNullOrEmpty()) {
            return
        }
        val spannable = SpannableStringBuilder()
        spannable.append(term)

        val string1 = resources.getString(R.string.terms_of_business)
        val string2 = resources.getString(R.string.terms_of_auto_renewal)
        val spanAutoRenew = createAutoRenewSpan()
        val spanterms = createBusinessTermsSpan()
        val leftIndex = spannable.indexOf(string1)
        val rightIndex = spannable.indexOf(string2)
        val spanColor = ForegroundColorSpan(
            ContextCompat.getColor(
                this.mActivity,
                R.color.scanner_yx_blue
            )
        )
        if (leftIndex > 0) {
            spannable.setSpan(
                spanAutoRenew,
                leftIndex,
                leftIndex + string1.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spannable.setSpan(
                spanColor,
                leftIndex,
                leftIndex + string1.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        if (rightIndex > 0) {

            spannable.setSpan(
                spanterms, rightIndex, rightIndex
                        + string2.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spannable.setSpan(
                spanColor,
                rightIndex,
                rightIndex + string2.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        tv_price_des?.text = spannable
        tv_price_des?.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * Registration here pairs with the unregister call in onDestroyView.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        RxBus.getInstance().register(this)
        return inflater.inflate(R.layout.fragment_scanner_nux_abtest_indicator, container, false)
    }

    /**
     * Ticks the box before opening the payment dialog, so a later startPurchase takes the direct
     * upgrade branch.
     */
    override fun onDismiss() {
        cb_purchase?.isChecked = true
        showPaymentStyle()
    }

    /**
     * Wires the upgrade and skip actions; a logged-out skip goes through login with the abandon
     * code, which onActivityResult turns into opening the camera.
     */
    private fun initView() {
        tv_upgrade?.setOnClickListener {
            trackEvent("click_trial")
            handleTrialUpgrade()
        }

        tv_quit_trial?.paintFlags = Paint.ANTI_ALIAS_FLAG or Paint.UNDERLINE_TEXT_FLAG
        tv_quit_trial?.setOnClickListener {
            trackEvent("click_abandon")

            if (!ServiceLocator.accountManager().hasActiveAccount()) {
                requireLogin(ABANDON_LOGIN_REQUEST_CODE)
            } else {
                openMagicCamera()
            }
        }

        // The tip shows the raised or normal tier price as a whole number, the same choice
        // receiveSkuResponse makes.
        val priceText = if (ScannerSkuManager.getInstance().isRaisePrice()) {
            PriceTier.RAISE_PRICE.price.toInt().toString()
        } else {
            PriceTier.NORMAL_PRICE.price.toInt().toString()
        }
        tv_price_tip?.text = getString(R.string.amsc_nux_abtest_price_tip_mid, priceText)
        stylePriceTip()
        // Always shown here, so startPurchase works through the checkbox branches.
        cb_purchase?.visibility = View.VISIBLE
        tv_price_des?.text = resources.getText(R.string.amsc_offer_price_des_for_huawei)
        styleTermsText()
        cb_purchase?.setOnCheckedChangeListener { buttonView, isChecked ->
            trackEvent(if (isChecked) "nux_huawei_check_on" else "nux_huawei_check_off")
        }
    }

    /**
     * The request codes must match the branches in onActivityResult; WAIT_TIME is the 1000 ms
     * delay before every order query.
     */
    companion object {
        private const val LOGIN_REQUEST_CODE = 2100
        private const val ABANDON_LOGIN_REQUEST_CODE = 2200
        private const val POST_PAYMENT_REQUEST_CODE = 1006
        private const val POST_PAYMENT_DIALOG_ID = 6827
        private const val STATE_INIT = 0
        private const val STATE_CANCEL = 1
        private const val STATE_FAILURE = 2
        private const val STATE_SUCCEED = 3
        private const val WAIT_TIME = 1000L
    }
}
