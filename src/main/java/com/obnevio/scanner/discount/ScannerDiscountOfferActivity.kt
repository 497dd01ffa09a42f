/*
 * Shows a discount offer screen for a yearly membership and takes the user through paying for it
 * with WeChat or Alipay. On creation it reads the offer and promo codes from the intent, fetches
 * the membership prices from the server and fills the price and discount texts, then builds a
 * looping banner pager from remote config. The upgrade button opens OfferUpgradeDialog, whose
 * clickUpgrade callback starts purchase: an order is created, a pay info is requested for it, and
 * the matching wallet call is dispatched. Results come back through the
 * WalletPayManager.PayCallback methods, which update orderStatus, clear pending handler work and
 * close the 6827 dialog. onResume, onActivityResult and retries query the order again while it is
 * still pending.
 */
package com.obnevio.scanner.discount

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.Keep
import androidx.viewpager.widget.ViewPager
import com.obnevio.rxbus.RxBus
import callback.ResponseCallback
import com.evernote.Evernote
import com.evernote.android.multishotcamera.MagicPresenter
import com.evernote.android.multishotcamera.R
import com.evernote.android.multishotcamera.magic.data.MagicPref
import com.evernote.client.tracker.Tracker
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.helper.AppHelper
import com.evernote.util.ServiceLocator
import com.evernote.util.ToastUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.scannable.R.id
import com.obnevio.scannable.TrackingHelper
import com.obnevio.scannable.wxapi.PayResultHandler
import com.obnevio.scanner.Banner
import com.obnevio.scanner.BannerBean
import com.obnevio.scanner.UpgradeFailedActivity
import com.obnevio.scanner.UpgradeSuccessActivity
import com.obnevio.scanner.event.PayRetryEvent
import com.obnevio.scanner.model.PaymentWay
import com.obnevio.wallet.PayType
import com.obnevio.wallet.WalletManager
import com.obnevio.wallet.WalletPayManager
import com.obnevio.wallet.request.orders.OrderResult
import com.obnevio.wallet.request.orders.OrderWithPayInfo
import com.obnevio.wallet.request.reply.model.Order
import com.obnevio.wallet.request.reply.model.PayInfo
import com.obnevio.widget.AutoLoopViewPager
import com.obnevio.widget.IndicatorView
import config.ConfigManager
import app.dialog.SingleButtonDialog
import app.feedback.ToastMessages
import http.HttpClient
import json.toJson
import scannable.access.ScannerActions
import app.logging.LogForest
import account2.ServiceLevel
import org.json.JSONException
import org.json.JSONObject
import payment.OfferUpgradeDialog
import scanner.user.ScannerUserManager
import java.text.DecimalFormat

/**
 * 促销引导弹窗
 */
class ScannerDiscountOfferActivity : EvernoteFragmentActivity(), WalletPayManager.PayCallback,
    OfferUpgradeDialog.OfferUpgradeListener {

    /**
     * Held so hidePaymentDialog can dismiss it and placeThirdPartyOrder can read which wallet the
     * user picked in it.
     */
    private var paymentDialog: OfferUpgradeDialog? = null
    /**
     * Set through setOrderStatus: 0 while an order is pending, 1 after cancel, 2 after failure and
     * 3 after payment. Only 0 lets onResume query the WeChat recurring order again.
     */
    private var orderStatus = 0

    /**
     * Counts delayed order queries made by reTry. It is reset to 0 whenever the status changes or
     * a query is restarted from onActivityResult.
     */
    private var retryCount = 0

    /**
     * Filled only by a successful loadMembershipInfo response. While it is null, the upgrade
     * dialog cannot open and purchase is never started.
     */
    private var paymentInfo: PeanutsPaymentInfo? = null

    /**
     * Set by clickUpgrade. Any value other than WX_PAY is tracked as "zhifubao" in onPayed.
     */
    private var paymentWay: PaymentWay = PaymentWay.UNKNOWN

    /**
     * Formats a price with exactly two decimals, so 99.0 becomes "99.00".
     */
    private val priceFormat = DecimalFormat("#0.00")

    /**
     * Both codes stay empty when the intent lacks the extra. An empty promoCode leaves the
     * promoCode request parameter out and keeps the default offer texts.
     */
    private var offerCode = ""
    private var promoCode = ""

    override fun getLayoutId() = R.layout.amsc_acticity_scanner_discount_offer

    override fun onCreate(savedInstanceState: Bundle?) {
        // Bus registration and extra reading come before the view and data steps, because
        // loadMembershipInfo needs promoCode and the click trackers need offerCode.
        super.onCreate(savedInstanceState)
        RxBus.getDefault().register(this)
        PayResultHandler.getInstance().setWalletPayment()
        readIntentExtras()
        initView()
        initObserve()
        initData()
        initBanners()
        TrackingHelper.trackPageEvent("push_page", "show", offerCode, "push_page", "show")
    }

    override fun isPinLockable() = true

    /**
     * Reads back the two extras written by createDiscountOfferIntent. A present but null extra
     * also becomes "".
     */
    private fun readIntentExtras() {
        if (intent.hasExtra("offerCode")) {
            offerCode = intent.getStringExtra("offerCode") ?: ""
        }
        if (intent.hasExtra("promoCode")) {
            promoCode = intent.getStringExtra("promoCode") ?: ""
        }
        if (LogForest.isLoggable(4, null)) {
            LogForest.log(4, null, null, "initExtra: offerCode:$offerCode,promoCode:$promoCode")
        }
    }

    private fun initBanners() {
        // The config value is a JSON map of Banner entries, and only the "normal" key is used. A
        // blank value, a missing or empty entry, or a parse error each fall back to a single
        // default banner with interval 0.
        val scannerBannersValue =
            ConfigManager.getInstance().getValue("scanner_payment_banners_new", "")
        var index = 0
        var interval = 0L
        val bannerList = ArrayList<BannerBean>()

        if (scannerBannersValue.isNullOrBlank()) {
            bannerList.add(BannerBean("https://cdn.offers.example/banner0.png", "#00a8cc"))
        } else {
            try {
                val bannerMap = Gson().fromJson<Map<String, Banner>>(
                    scannerBannersValue,
                    object : TypeToken<Map<String, Banner>>() {}.type
                )
                val banner = bannerMap["normal"]
                if (banner == null || banner.banner.isEmpty()) {
                    bannerList.add(BannerBean("https://cdn.offers.example/banner0.png", "#00a8cc"))
                } else {
                    bannerList.addAll(banner.banner)
                    // The config gives seconds and the pager takes milliseconds, so an
                    // initial_pause_seconds of 3 becomes a delayLoop of 3000.
                    interval = banner.initial_pause_seconds * 1000L
                    // Clamps the start index into the list. With 3 banners, -1 becomes 0 and 5
                    // becomes 2.
                    index = banner.initial_index
                    if (banner.initial_index < 0) {
                        index = 0
                    }
                    if (banner.initial_index >= banner.banner.size) {
                        index = banner.banner.size - 1
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                bannerList.add(BannerBean("https://cdn.offers.example/banner0.png", "#00a8cc"))
            }
        }
        val banner = findViewById<AutoLoopViewPager>(id.viewpager)
        banner.setPageTransformer(false, ScalePageTransformer(AppHelper.getDisplayWidth().toInt()))
        banner.delayLoop = interval
        val adapter = ScannerDiscountBannerAdapter()
        banner.offscreenPageLimit = 7   //控制缓存的界面数目
        banner.adapter = adapter
        banner.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // Jumping from position 2 to size + 2 lands on the same banner, since (size + 2) %
            // size == 2 % size, and keeps the user away from the low end of the pager. With 3
            // banners, position 2 jumps to 5.
            override fun onPageSelected(position: Int) {
                if (position == 2) {
                    findViewById<AutoLoopViewPager>(id.viewpager)
                        .setCurrentItem(bannerList.size + 2, false)
                }
                // The pager positions are offset by the list size, so the modulo maps a position
                // back to the banner index. With 3 banners, position 4 shows dot 1.
                findViewById<IndicatorView>(id.indicator)
                    .setCurrentIndex(position % bannerList.size)
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
        val indicatorView: IndicatorView = findViewById(id.indicator)
        indicatorView.count = bannerList.size
        adapter.setBanners(bannerList)
        adapter.notifyDataSetChanged()
        // Starts one full list length in and never below 2, which keeps the jump rule in
        // onPageSelected reachable. Three banners at index 1 start at 4 (dot 1), and a single
        // banner at index 0 starts at 2 (dot 0).
        val firstIndex = index + bannerList.size
        val initialIndex = maxOf(2, firstIndex)    // 最小值是 2
        banner.currentItem = initialIndex
        indicatorView.setCurrentIndex(initialIndex % bannerList.size) // 设置指示器当前位置
    }

    private fun initView() {
        // The lookups are null-safe, so a layout without one of these views simply gets no
        // listener.
        findViewById<TextView>(id.tv_upgrade)?.setOnClickListener {
            TrackingHelper.trackPageEvent("push_page", "click_upgrade", offerCode, "push_page", "click")
            // Does nothing until paymentInfo has loaded, because showPaymentDialog returns early
            // while it is null.
            showPaymentDialog()
        }
        findViewById<ImageView>(id.iv_discount_close)?.setOnClickListener {
            TrackingHelper.trackPageEvent("push_page", "click_cancel", offerCode, "push_page", "click")
            finish()
        }

        // 设置隐私权政策
        findViewById<TextView>(id.tv_privacy)?.setOnClickListener {
            ScannerActions.openLandingPage(this)
            overridePendingTransition(
                R.anim.amsc_slide_in_bottom,
                R.anim.amsc_slide_out_bottom
            )
        }

        // 设置服务协议
        findViewById<TextView>(id.tv_service)?.setOnClickListener {
            ScannerActions.openMarketingPage(this)
            overridePendingTransition(
                R.anim.amsc_slide_in_bottom,
                R.anim.amsc_slide_out_bottom
            )
        }
    }

    private fun initObserve() = Unit

    private fun initData() {
        // 加载产品信息
        loadMembershipInfo()
    }

    /*apollo 下发文案*/
    private fun bindOfferTexts(plus: Plus?) {
        // The config is a JSON object keyed by promo code, and each value is itself a JSON string
        // holding text1, text2 and text3.
        val promo = ConfigManager.getInstance()
            .getValue("scanner_promo_offer_config", "")
        var text1 = resources.getString(R.string.amsc_offer_member_upgrade)
        var text2 = resources.getString(R.string.amsc_offer_tips)
        var text3 = resources.getString(R.string.amsc_offer_price_tip)
        try {
            if (!promo.isNullOrEmpty() && promoCode.isNotEmpty()) {
                // optString returns "" for a missing key. An entry found for the code therefore
                // replaces all three texts, and any field the entry lacks becomes empty.
                JSONObject(promo).optString(promoCode).run {
                    if (isNotEmpty()) {
                        val jobj = JSONObject(this)
                        text1 = jobj.optString("text1")
                        text2 = jobj.optString("text2")
                        text3 = jobj.optString("text3")
                    }
                }
            }
        } catch (ex: Throwable) {
            if (LogForest.isLoggable(4, null)) {
                LogForest.log(4, null, null, "initApolloConfig fail : $ex")
            }
        }
        findViewById<TextView>(id.tv_upgrade_title).text = text1
        findViewById<TextView>(id.tv_member_tip).text = text2
        // The Alipay real price is divided by 100 before it is placed in the tip, so 9900 is shown
        // as 99 in whatever form toString gives for its type.
        val price = (plus?.recurring?.yearSku?.realPrice?.alipay?.div(100)).toString()
        var sourcePrice = plus?.recurring?.yearSku?.price
        // Removes a leading yen sign so that the format string can supply its own. For example
        // "¥198" becomes "198".
        if (!sourcePrice.isNullOrEmpty() && sourcePrice.startsWith("\u00a5")) {
            sourcePrice = sourcePrice.substring(1, sourcePrice.length)
        }
        // text3 is a format string that takes the discounted price and then the original price.
        // The tip keeps its layout text when either value is missing.
        if (price.isNotEmpty() && !sourcePrice.isNullOrEmpty()) {
            findViewById<TextView>(id.tv_price_tip).text = String.format(text3, price, sourcePrice)
        }
    }

    private fun loadMembershipInfo() {
        // The active account's auth token is sent as the "auth" header of the membership request.
        val token = ServiceLocator.accountManager().activeOrDefault.getAccountInfo().authToken

        HttpClient.getInstance()
            .newRequest()
            .addHeader("auth", token)
            .addParam("clientType", "ANDRIOD")
            .addParam("platform", "PLATFORM_UN_ITUNES")
            .addParam("membershipType", "SCANNER_VIP")
            .addParam("skuFilterType", "1")
            .addParam("serviceLevel", ServiceLevel.PLUS.name)
            .apply {
                if (!TextUtils.isEmpty(promoCode)) {
                    addParam("promoCode", promoCode)
                }
            }
            .url(account.getAccountInfo().serviceUrl + "/third/wallet/balances/v1/membership")
            .enqueue(object : ResponseCallback {
                override fun onFailure(responseCode: Int, errorResponse: String) {
                    if (LogForest.isLoggable(4, null)) {
                        LogForest.log(4, null, null, "loadDisplayData onFailure:$responseCode,error:$errorResponse")
                    }
                }

                override fun onSuccess(statusCode: Int, response: String) {
                    try {
                        if (LogForest.isLoggable(4, null)) {
                            LogForest.log(4, null, null, " loadDisplayData  onSuccess statusCode:$statusCode,response:$response")
                        }
                        val responseObject = JSONObject(response)
                        // When the server reports the incentive limit, the dialog closes the page
                        // on dismiss. The early return leaves paymentInfo null, so nothing can be
                        // bought here.
                        if (responseObject.optString("code") == "REACH_INCENTIVE_LIMIT") {
                            // 领取已达上限，弹窗关闭后结束页面
                            SingleButtonDialog(this@ScannerDiscountOfferActivity).apply {
                                setOnDismissListener { this@ScannerDiscountOfferActivity.finish() }
                            }.show()
                            return
                        }

                        // getString throws if "result" is absent. The catch below then only logs,
                        // and the screen keeps its layout texts.
                        val resultObject = responseObject.getString("result")
                        val paymentBean =
                            Gson().fromJson(resultObject, PeanutsPaymentInfo::class.java)
                        if (LogForest.isLoggable(4, null)) {
                            LogForest.log(4, null, null, "now PeanutsPaymentBean:$paymentBean")
                        }
                        paymentInfo = paymentBean

                        with(paymentBean.skuData?.plus) {
                            this?.let { plus ->
                                val sp = "¥"
                                // The discount is shown as an amount in Chinese and as a
                                // percentage in other languages, and the span is placed
                                // differently for each.
                                val chinese = Evernote.getAppContext().resources.configuration.locale.language == "zh"
                                val discount = SpannableStringBuilder()
                                val discountSpan = AbsoluteSizeSpan(26, true) // 表示dp
                                if (chinese){
                                    val saveFee = plus.recurring?.yearSku?.incentive?.alipay?.discountedValue ?: ""
                                    discount.append(resources.getString(R.string.amsc_offer_discount, saveFee))
                                    // Enlarges the characters from offset 3 for the length of
                                    // saveFee, so it only covers the fee when the localized string
                                    // puts it at index 3. A saveFee of "30" gives span 3..5.
                                    discount.setSpan(discountSpan, 3, 3 + saveFee.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                                }else{
                                    val saveFee = "${plus.recurring?.yearSku?.incentive?.alipay?.percentSaved ?: 0}%"
                                    discount.append(resources.getString(R.string.amsc_offer_discount, saveFee))
                                    // Here the percentage is expected at the start of the text. A
                                    // percentSaved of 30 gives "30%" and span 0..3; a missing
                                    // value gives "0%".
                                    discount.setSpan(discountSpan, 0, saveFee.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                                }
                                findViewById<TextView>(id.tv_discount).text = discount
                                // Converts the real price from hundredths to a decimal before
                                // formatting, so 9900 becomes "¥99.00".
                                findViewById<TextView>(id.tv_discount_price).text = resources.getString(
                                    R.string.amsc_offer_discount_price,
                                    "$sp${priceFormat.format(plus.recurring?.yearSku?.realPrice?.alipay?.div(100.toDouble()))}"
                                )
                                findViewById<TextView>(id.tv_origin_price).text = resources.getString(
                                    R.string.amsc_offer_discount_price,
                                    plus.recurring?.yearSku?.price
                                )
                                // Assigning flags replaces every existing paint flag with
                                // strike-through, which is why anti-aliasing is turned back on
                                // right after.
                                findViewById<TextView>(id.tv_origin_price).paint.flags =
                                    (Paint.STRIKE_THRU_TEXT_FLAG)
                                findViewById<TextView>(id.tv_origin_price).paint.isAntiAlias =
                                    true
                            }
                        }
                        // Runs even when plus is null, so the title and tip texts are always bound
                        // after a parsed response.
                        bindOfferTexts(paymentBean.skuData?.plus)
                    } catch (ex: Throwable) {
                        if (LogForest.isLoggable(4, null)) {
                            LogForest.log(4, null, null, "loadDisplayData onSuccess loadDisplayData onSuccess Exception:$ex")
                        }
                    }
                }
            })
    }

    /**
     * 发起支付请求
     */
    private fun purchase(bean: PeanutsPaymentInfo) {
        // The 6827 dialog shown here is closed on the failure, cancel and payment paths, and on
        // pay info for any type except the WeChat contract.
        betterShowDialog(6827)
        mHandler.removeCallbacksAndMessages(null)
        // Marks the order as pending and drops any retry query still queued from an earlier
        // attempt.
        setOrderStatus(0)
        WalletPayManager.getInstance().setPayCallback(this)
        // The order is created for the yearly SKU together with the tier's redemption code and the
        // offer code. Only a successful creation moves on to requesting pay info.
        WalletPayManager.getInstance().requestOrderFull(
            bean.skuData?.plus?.recurring?.yearSku?.skuCode,
            bean.tierData?.redemptionCode,
            offerCode,
            false,
            0,
            0,
            object : WalletPayManager.OrderCreateCallback {
                override fun onOrderCreatedSuccess(orderWithPayRequest: OrderResult) {
                    if (LogForest.isLoggable(4, null)) {
                        LogForest.log(4, null, null, "purchase onOrderCreatedSuccess orderResult:$orderWithPayRequest ")
                    }
                    placeThirdPartyOrder(
                        bean.skuData?.plus, orderWithPayRequest.order.orderNumber,
                        false
                    )
                }

                override fun onOrderCreatedFailed() {
                    if (LogForest.isLoggable(4, null)) {
                        LogForest.log(4, null, null, "purchase onOrderCreatedFailed ")
                    }
                    betterRemoveDialog(6827)
                    // A network error toast is shown only when the network is unreachable; other
                    // creation failures close the dialog without a message.
                    if (AppHelper.isNetworkUnreachable(this@ScannerDiscountOfferActivity)) {
                        ToastUtils.showLong(R.string.bus_network_error)
                    }
                }
            }
        )
    }

    /**
     * 支付中心下单，获取 payInfo 后再根据不同的支付方式去进行相应的唤起支付操作
     */
    fun placeThirdPartyOrder(
        pibSku: Plus?,
        orderNumber: String?,
        isFree: Boolean
    ) {
        // Picks the pay type from two flags. Recurring with WeChat uses the WeChat sign type and
        // without WeChat uses Alipay recurring; single purchases use the WeChat or Alipay scanner
        // type.
        val isRecurring = pibSku?.recurring?.yearSku?.isRecurring ?: false
        val isWechat = paymentDialog?.isWechatSelected() ?: false
        val payType = when (isRecurring) {
            true -> if (isWechat) PayType.WXPAY_PAY_WITH_WXAPY_APP_SIGN else PayType.ALIPAY_APP_RECURRING
            else -> if (isWechat) PayType.WXPAY_APP_SCANNER else PayType.ALIPAY_APP_SCANNER
        }.payType()

        // A free order always requests the Alipay sign type, whatever wallet the user picked.
        val payTypeParams = if (isFree) PayType.FREE_WITH_ALIPAY_SIGN.payType() else payType
        WalletPayManager.getInstance()
            .placeThirdPartyOrder(
                orderNumber,
                payTypeParams,
                offerCode,
                object : WalletPayManager.PayInfoCallback {
                    override fun onPayInfoSuccess(orderWithPayInfo: OrderWithPayInfo) {
                        if (LogForest.isLoggable(4, null)) {
                            LogForest.log(4, null, null, "placeThirdPartyOrder onPayInfoSuccess OrderWithPayInfo:${orderWithPayInfo.toJson()}")
                        }
                        // Dispatch follows the pay type in the server's reply, not the one
                        // requested. A reply type matching none of the branches starts no payment.
                        val payTypeRes = orderWithPayInfo.order.payType
                        // For the WeChat contract the 6827 dialog stays open, and the order is
                        // then checked by onResume through queryOrderRecurringWechatPay.
                        if (payTypeRes != PayType.WXPAY_PAY_WITH_WXAPY_APP_SIGN) {
                            betterRemoveDialog(6827)
                        }
                        // WeChat pay info is parsed with Gson into PayInfo, while the Alipay and
                        // contract branches pass the raw JSON object on.
                        if (payTypeRes == PayType.WXPAY_APP_SCANNER || payTypeRes == PayType.WXPAY_APP_RECURRING) {
                            //微信支付
                            val payInfo = Gson().fromJson(
                                orderWithPayInfo.payInfo,
                                PayInfo::class.java
                            )
                            WalletPayManager.getInstance()
                                .payByWechat(this@ScannerDiscountOfferActivity, payInfo)
                        } else if (payTypeRes == PayType.WXPAY_PAY_WITH_WXAPY_APP_SIGN) {
                            //微信自动续费
                            try {
                                // A malformed payInfo is only printed, so the 6827 dialog stays
                                // open with no payment started.
                                WalletPayManager.getInstance().openWechatContract(
                                    this@ScannerDiscountOfferActivity,
                                    JSONObject(orderWithPayInfo.payInfo)
                                )
                            } catch (e: JSONException) {
                                e.printStackTrace()
                            }
                        } else if (payTypeRes == PayType.ALIPAY_APP_SCANNER) {
                            //App支付宝
                            try {
                                WalletPayManager.getInstance().payByAlipay(
                                    this@ScannerDiscountOfferActivity,
                                    JSONObject(orderWithPayInfo.payInfo)
                                )
                            } catch (e: JSONException) {
                                e.printStackTrace()
                            }
                        } else if (payTypeRes == PayType.ALIPAY_APP_RECURRING || payTypeRes == PayType.FREE_WITH_ALIPAY_SIGN) {
                            //App支付宝绑定自动续费
                            try {
                                WalletPayManager.getInstance().payByAlipayQr(
                                    this@ScannerDiscountOfferActivity,
                                    JSONObject(orderWithPayInfo.payInfo)
                                )
                            } catch (e: JSONException) {
                                e.printStackTrace()
                            }
                        }
                    }

                    override fun onPayInfoFailed() {
                        if (LogForest.isLoggable(4, null)) {
                            LogForest.log(4, null, null, "placeThirdPartyOrder onPayInfoFailed")
                        }
                        betterRemoveDialog(6827)
                        if (AppHelper.isNetworkUnreachable(this@ScannerDiscountOfferActivity)) {
                            ToastUtils.showLong(R.string.bus_network_error)
                        }
                    }
                }
            )
    }

    /**
     * The handler may be null here, and in that case nothing is retried.
     */
    override fun reTry() {
        if (LogForest.isLoggable(3, null)) {
            LogForest.log(3, null, null, "ScannerDiscountOfferActivity pay reTry")
        }
        val handler = mHandler ?: return
        orderStatus = 0
        handler.removeCallbacksAndMessages(null)
        // After maxRetry delayed queries the dialog is closed and the counter reset, ending the
        // retry chain. Before that, each retry queries the offer order again after one second.
        if (retryCount >= WalletPayManager.getInstance().maxRetry) {
            betterRemoveDialog(6827)
            retryCount = 0
        } else {
            mHandler.postDelayed({
                WalletPayManager.getInstance().queryOrderWithOffer(offerCode)
                retryCount++
            }, 1000)
        }
    }

    /**
     * Setting the status also clears queued retries, so a cancel stops any pending order query.
     */
    override fun onCancel() {
        if (LogForest.isLoggable(3, null)) {
            LogForest.log(3, null, null, "ScannerDiscountOfferActivity pay onCancel")
        }
        setOrderStatus(1)
        betterRemoveDialog(6827)
    }

    override fun onFailed(s: String?) {
        if (LogForest.isLoggable(6, null)) {
            LogForest.log(6, null, null, "ScannerDiscountOfferActivity pay onFailed errorCode:$s")
        }
        setOrderStatus(2)
        betterRemoveDialog(6827)
        // When a toast was shown for this error code, the failure page is skipped.
        if (ToastMessages.showCodeToast(s)) {
            return
        }
        UpgradeFailedActivity.start(this, true)
    }

    /**
     * The success page is launched before the null check, so it still opens when no order object
     * is passed.
     */
    override fun onPayed(order: Order?) {
        TrackingHelper.trackPageEvent("push_page", "purchase_success_premium_year_auto_renew", offerCode, "push_page", "success")
        setOrderStatus(3)
        betterRemoveDialog(6827)

        //关闭自己的弹窗
        hidePaymentDialog()
        UpgradeSuccessActivity.launchToMain(this, true)
        // A null order skips the payment tracking, the balance and user refresh, the watermark
        // change and finish.
        order ?: return

        paymentInfo?.skuData?.plus?.let { plus ->
            val detail = mutableMapOf<String, String>()
            // WeChat is tracked as "weixin" and every other way as "zhifubao". The event name then
            // depends on whether the yearly SKU is recurring.
            detail["pay_type"] = if (this.paymentWay == PaymentWay.WX_PAY) "weixin" else "zhifubao"
            val isAutoRenew = plus.recurring?.yearSku?.isRecurring ?: false
            if (isAutoRenew) {
                Tracker.trackEventWithParams("payment", "purchase_success_premium_year_auto_renew", offerCode, null, detail)
            } else {
                Tracker.trackEventWithParams("payment", "purchase_success_premium_year_single", offerCode, null, detail)
            }
        }

        if (LogForest.isLoggable(3, null)) {
            LogForest.log(3, null, null, "ScannerDiscountOfferActivity pay onPayed")
        }
        WalletManager.getInstance().fetchBalance()
        // After a purchase the watermark switch is turned off, the scanner user is fetched again
        // and local save days are updated.
        MagicPref.setBoolean(this, "WATER_MARK_SWITCH", false)
        ScannerUserManager.getInstance().fetchScannerUser(true)
        MagicPresenter.getInstance(application).updateLocalSaveDaysToSeven()
        finish()
    }

    /**
     * 页面恢复时再次触发查询订单的操作
     */
    override fun onResume() {
        super.onResume()
        queryOrderRecurringWechatPay()
    }

    /**
     * Only a pending WeChat recurring order is queried on resume, because that flow leaves the app
     * and reports back only through this query.
     */
    private fun queryOrderRecurringWechatPay() {
        if (paymentWay == PaymentWay.WX_PAY && isRecurringCheck() && orderStatus == 0) {
            if (LogForest.isLoggable(3, null)) {
                LogForest.log(3, null, null, "ScannerDiscountOfferActivity queryOrderRecurringWechatPay")
            }
            WalletPayManager.getInstance().queryCurrentOrder()
        }
    }

    /**
     * Every status change also cancels queued handler work and resets the retry count, so an old
     * retry cannot act on a finished order.
     */
    private fun setOrderStatus(status: Int) {
        orderStatus = status
        mHandler.removeCallbacksAndMessages(null)
        retryCount = 0
    }

    /**
     * Pending handler work is removed and the bus unregistered before the dialogs close, so no
     * delayed query or event reaches a destroyed activity.
     */
    override fun onDestroy() {
        mHandler.removeCallbacksAndMessages(null)
        RxBus.getDefault().unregister(this)
        betterRemoveDialog(6827)
        hidePaymentDialog()
        super.onDestroy()
    }

    /**
     * The reference is cleared only when the dialog was showing; showPaymentDialog still replaces
     * a dialog that is no longer shown.
     */
    private fun hidePaymentDialog() {
        paymentDialog?.let {
            if (it.isShowing) {
                it.dismiss()
                paymentDialog = null
            }
        }
    }

    /**
     * A new dialog is built only when none is showing and the membership info has loaded.
     */
    private fun showPaymentDialog() {
        if (paymentDialog == null || paymentDialog?.isShowing == false) {
            val bean = this.paymentInfo?.skuData?.plus ?: return
            paymentDialog = OfferUpgradeDialog(this, bean, this, offerCode).apply {
                show()
            }
        }
    }

    /**
     * 是否支持自动续费
     */
    private fun isRecurringCheck(): Boolean {
        return paymentInfo?.skuData?.plus?.recurring?.yearSku?.isRecurring ?: false
    }

    /**
     * A canceled result for request 1006 starts a fresh round of checks after one second: the
     * retry count is reset, the user is fetched again and the offer order is queried. Any other
     * result closes the 6827 dialog if it is showing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (LogForest.isLoggable(3, null)) {
            LogForest.log(3, null, null, "ScannerDiscountOfferActivity onActivityResult")
        }
        if (resultCode == Activity.RESULT_CANCELED && requestCode == 1006) {
            mHandler.postDelayed({
                retryCount = 0
                ScannerUserManager.getInstance().fetchScannerUser(false)
                WalletPayManager
                    .getInstance()
                    .queryOrderWithOffer(offerCode)
            }, 1000)
        } else {
            if (isDialogShowing(6827)) {
                betterRemoveDialog(6827)
            }
        }
    }

    /**
     * The chosen way is stored before purchasing because onResume and onPayed read it later. The
     * call does nothing until paymentInfo has loaded.
     */
    override fun clickUpgrade(payType: PaymentWay) {
        paymentWay = payType
        paymentInfo?.let {
            purchase(it)
        }
    }

    /**
     * Kept for the bus subscription. A PayRetryEvent restarts the whole purchase with the loaded
     * payment info, or does nothing if none has loaded.
     */
    @Keep
    @RxBusSubscribe(sticky = true)
    fun retryEvent(event: PayRetryEvent) {
        paymentInfo?.let {
            purchase(it)
        }
    }

    companion object {
        @JvmStatic
        fun createDiscountOfferIntent(context: Context, offerCode: String, promoCode: String): Intent {
            if (LogForest.isLoggable(4, null)) {
                LogForest.log(4, null, null, "createDiscountOfferIntent offerCode:$offerCode,promoCode:$promoCode")
            }
            val mIntent = Intent(context, ScannerDiscountOfferActivity::class.java)
            mIntent.putExtra("offerCode", offerCode)
            mIntent.putExtra("promoCode", promoCode)
            return mIntent
        }
    }
}
