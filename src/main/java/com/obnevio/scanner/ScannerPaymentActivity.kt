/*
 * Upgrade screen that shows subscription SKUs and runs the purchase flow. onCreate builds a
 * looping banner, a privilege grid and a SKU list, then posts the SKU-list request. That request
 * and the SKU list's observer share the view model. The companion's static setters write the
 * chosen SKU and pay-type label into the activity's private fields. A purchase goes through
 * startPurchase, which creates a server order, then startPayment, which fetches pay info and opens
 * the WeChat or Alipay flow. Results return through the WalletPayManager.PayCallback methods, and
 * onActivityResult and reTry poll the order status after a one-second delay.
 */
package com.obnevio.scanner

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.annotation.Keep
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import http.HttpClient
import com.evernote.android.multishotcamera.MagicPresenter
import com.evernote.android.multishotcamera.magic.data.MagicPref
import com.evernote.client.tracker.Tracker
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.helper.NetworkUtils
import com.evernote.util.ServiceLocator
import com.evernote.util.ToastUtils
import app.net.http.HttpClients
import com.google.gson.Gson
import com.obnevio.rxbus.RxBus
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.scannable.R
import com.obnevio.scannable.wxapi.WechatApiHolder
import com.obnevio.scanner.equity.MoreEquityActivity
import com.obnevio.scanner.event.PayRetryEvent
import com.obnevio.scanner.model.SkuDetail
import com.obnevio.scanner.model.SkuRequest
import com.obnevio.scanner.model.TERM
import scanner.user.ScannerUserManager
import com.obnevio.wallet.PayType
import com.obnevio.wallet.WalletManager
import com.obnevio.wallet.WalletPayManager
import com.obnevio.wallet.request.orders.OrderResult
import com.obnevio.wallet.request.orders.OrderWithPayInfo
import com.obnevio.wallet.request.reply.model.Order
import com.obnevio.wallet.request.reply.model.PayInfo
import com.obnevio.widget.AutoLoopRecyclerView
import com.obnevio.widget.ExpandGridView
import com.obnevio.widget.IndicatorView
import com.obnevio.widget.SpacesItemDecoration
import app.logging.LogForest
import java.text.DecimalFormat
import org.json.JSONException
import org.json.JSONObject

class ScannerPaymentActivity : EvernoteFragmentActivity(), View.OnClickListener,
    WalletPayManager.PayCallback {
    private lateinit var viewModel: ScannerViewModel
    /**
     * Two fixed decimals with at least one integer digit, so 0.5 formats as 0.50 and 12 as 12.00.
     */
    private val priceFormat = DecimalFormat("#0.00")
    /**
     * Null until setSkuDetail stores one. While it is null, the purchase button, retryEvent,
     * success tracking and updatePriceViews all do nothing with it.
     */
    private var skuDetail: SkuDetail? = null
    /**
     * Label used in the price description. onCreate sets it to the Alipay string, and
     * setSelectPayType replaces it.
     */
    private lateinit var selectPayType: String
    /**
     * Taken from EXTRA_OFFER_CODE when present, otherwise left empty. It is passed to order
     * creation, pay-info requests and order queries, and to the tracking events.
     */
    private var offerCode = ""
    /**
     * Counts delayed order queries scheduled by reTry. It is reset when a payment activity result
     * starts polling.
     */
    private var retryCount = 0
    override fun getLayoutId(): Int {
        return R.layout.scanner_payment
    }

    override fun isPinLockable(): Boolean {
        return true
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.more_equity -> {
                Tracker.trackEventWithFields("Payment", "click_more_privilege", "", null)
                startActivity(Intent(this@ScannerPaymentActivity, MoreEquityActivity::class.java))
            }
            R.id.purchase_btn -> {
                Tracker.trackEventWithFields("Payment", "click_upgrade", "", null)
                // The click is ignored until a SKU has been stored.
                if (skuDetail != null) {
                    startPurchase(skuDetail!!)
                }
            }
            R.id.back_button -> {
                onBackPressed()
            }
            // Opens the terms URL in whatever app handles a view intent for it.
            R.id.bussness_agreement -> {
                val intent = Intent(Intent.ACTION_VIEW).apply {
                    data = Uri.parse("https://www.scanner.example/legal/commercial_terms.php")
                }
                startActivity(intent)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with the unregister in onDestroy, and retryEvent is delivered through this
        // registration.
        RxBus.getInstance().register(this)
        WechatApiHolder.initApi()
        selectPayType = getString(R.string.yx_alipay_payment_way)
        findViewById<View>(R.id.back_button).setOnClickListener(this)
        findViewById<View>(R.id.more_equity).setOnClickListener(this)
        findViewById<View>(R.id.purchase_btn).setOnClickListener(this)
        findViewById<View>(R.id.bussness_agreement).setOnClickListener(this)
        val linearLayoutManager = LinearLayoutManager(this).apply {
            orientation = LinearLayoutManager.HORIZONTAL
        }
        (findViewById<View>(R.id.rv_banner) as AutoLoopRecyclerView).layoutManager =
            linearLayoutManager
        // The same helper snaps swipes to whole pages and is also handed to the loop view.
        val pagerSnapHelper = PagerSnapHelper()
        pagerSnapHelper.attachToRecyclerView((findViewById<View>(R.id.rv_banner) as AutoLoopRecyclerView))
        (findViewById<View>(R.id.rv_banner) as AutoLoopRecyclerView).pagerSnapHelper =
            pagerSnapHelper
        // The strip starts at startPosition rather than 0 so it can scroll both ways, and the
        // indicator gets that same raw position.
        val adapter = BannerAdapter(this)
        (findViewById<View>(R.id.rv_banner) as AutoLoopRecyclerView).adapter = adapter
        // 设置初始位置
        (findViewById<View>(R.id.rv_banner) as AutoLoopRecyclerView).scrollToPosition(adapter.startPosition)
        (findViewById<View>(R.id.indicator) as IndicatorView).count = adapter.bannerCount
        (findViewById<View>(R.id.indicator) as IndicatorView).setCurrentIndex(adapter.startPosition)
        (findViewById<View>(R.id.rv_banner) as AutoLoopRecyclerView).itemSelectedListener =
            ShortcutItem(
                this
            )
        // ViewModel
        viewModel = ViewModelProviders.of(this).get(
            ScannerViewModel::class.java
        )
        // 特权
        val adapter1 = NavigationClickListener(this)
        (findViewById<View>(R.id.item_equity) as ExpandGridView).numColumns = 3
        (findViewById<View>(R.id.item_equity) as ExpandGridView).adapter = adapter1
        // sku
        val linearLayoutManager1 = LinearLayoutManager(this).apply {
            orientation = LinearLayoutManager.HORIZONTAL
        }
        (findViewById<View>(R.id.rv_sku) as RecyclerView).layoutManager = linearLayoutManager1
        (findViewById<View>(R.id.rv_sku) as RecyclerView).addItemDecoration(SpacesItemDecoration())
        val adapter2 = SkuAdapter(this)
        (findViewById<View>(R.id.rv_sku) as RecyclerView).adapter = adapter2
        adapter2.apply {
            setOnItemClickListener(FolderItemListener(this@ScannerPaymentActivity))
        }
        // The SKU request below is given this same view model, and this observer passes the SKU
        // responses on to adapter2.
        viewModel.memberSkuResponses.observe(this, FileCheckListener(adapter2))

        // 构建 sku 列表请求
        var authToken = ""
        // If the current account cannot be read, the exception is logged at level 6 (Log.ERROR)
        // and the request still goes out with an empty auth header.
        try {
            val accountManager = ServiceLocator.accountManager()
            authToken = accountManager.currentAccount.getAccountInfo().authToken
        } catch (e: Exception) {
            if (LogForest.isLoggable(6, null)) {
                LogForest.log(6, null, null, "Got Exception in doPost while building request e: " + e.message)
            }
        }
        // The service URL comes from the active-or-default account, while the token above comes
        // from the current account. The body is a default SkuRequest serialized by Gson, and
        // enqueue sends it asynchronously with FolderSelectListener taking the reply.
        val builder = HttpClient.getInstance().newRequest().apply {
            val info = ServiceLocator.accountManager().activeOrDefault.getAccountInfo()
            setUrl(info.serviceUrl + "/third/scanner/scanner/app/memberSkuList")
            addHeader("auth", authToken)
            addHeader("User-Agent", HttpClients.getDefaultUserAgent())
            async(true)
            val request = SkuRequest()
            val body = Gson().toJson(request, SkuRequest::class.java)
            setBody(body)
            enqueue(FolderSelectListener(viewModel))
        }
        //选择支付渠道
        (findViewById<View>(R.id.payment_layout) as RadioGroup).setOnCheckedChangeListener(
            PreviewClickListener(this)
        )
        // Read before the tracking call below so the event carries the offer code.
        if (intent.hasExtra("EXTRA_OFFER_CODE")) {
            offerCode = intent.getStringExtra("EXTRA_OFFER_CODE") ?: ""
        }
        Tracker.trackEventWithFields("Payment", "show_privilege", offerCode, null)
    }

    override fun onDestroy() {
        RxBus.getInstance().unregister(this)
        super.onDestroy()
    }

    @RxBusSubscribe(sticky = true)
    @Keep
    fun retryEvent(event: PayRetryEvent) {
        if (skuDetail != null) {
            startPurchase(skuDetail!!)
        }
    }

    /**
     * Shows loading dialog 828. The dialog stays up across both the order request and the pay-info
     * request.
     */
    private fun startPurchase(skuDetail: SkuDetail) {
        //显示loading
        betterShowDialog(828)
        // Registering this activity as the pay callback routes onPayed, onFailed and reTry from
        // the wallet manager to this screen.
        val walletPayment = WalletPayManager.getInstance()
        //注册支付回调监听
        walletPayment.setPayCallback(this)
        //创建服务器订单
        walletPayment.requestOrderFull(
            skuDetail.productCode,
            "",
            offerCode, false, 0, 0,
            object : WalletPayManager.OrderCreateCallback {
                // The dialog is left open on success, because startPayment closes it once pay info
                // arrives.
                override fun onOrderCreatedSuccess(result: OrderResult) {
                    // 订单创建成功
                    startPayment(skuDetail, result.order.orderNumber)
                }

                // The dialog closes, and the error toast appears only when the network is
                // available.
                override fun onOrderCreatedFailed() {
                    betterRemoveDialog(828)
                    if (NetworkUtils.isNetworkAvailable(this@ScannerPaymentActivity)) {
                        ToastUtils.show(R.string.generic_communications_error, android.widget.Toast.LENGTH_SHORT)
                    }
                }
            })
    }

    /**
     * 拉起微信/支付宝支付
     */
    fun startPayment(
        skuDetail: SkuDetail,
        orderNumber: String?
    ) {
        var payType: Int
        // Two choices give four pay types. For example, a recurring SKU with WeChat unchecked
        // gives ALIPAY_APP_RECURRING, and a one-off SKU with WeChat checked gives
        // WXPAY_APP_SCANNER.
        if (skuDetail.recurring) {
            payType = if ((findViewById<View>(R.id.payment_cb_wechat) as RadioButton).isChecked) {
                PayType.WXPAY_APP_RECURRING.payType()
            } else {
                PayType.ALIPAY_APP_RECURRING.payType()
            }
        } else {
            payType = if ((findViewById<View>(R.id.payment_cb_wechat) as RadioButton).isChecked) {
                PayType.WXPAY_APP_SCANNER.payType()
            } else {
                PayType.ALIPAY_APP_SCANNER.payType()
            }
        }
        val walletPayment = WalletPayManager.getInstance()
        walletPayment.placeThirdPartyOrder(
            orderNumber,
            payType,
            offerCode,
            object : WalletPayManager.PayInfoCallback {
                override fun onPayInfoSuccess(order: OrderWithPayInfo) {
                    betterRemoveDialog(828)
                    // The branch below follows the pay type on the returned order, not the radio
                    // selection. A type matching none of the four leaves the dialog closed and no
                    // payment started.
                    val payType = order.order.payType
                    //微信支付
                    if (payType == PayType.WXPAY_APP_SCANNER || payType == PayType.WXPAY_APP_RECURRING) {
                        // Both WeChat types parse the pay info string into PayInfo with Gson.
                        val payInfo =
                            Gson().fromJson(order.payInfo, PayInfo::class.java)
                        WalletPayManager.getInstance().payByWechat(this@ScannerPaymentActivity, payInfo)
                    } else if (payType == PayType.ALIPAY_APP_SCANNER) {
                        //支付宝支付
                        try {
                            // If the pay info is not valid JSON, the stack trace is printed and no
                            // message is shown to the user.
                            WalletPayManager.getInstance().payByAlipay(
                                this@ScannerPaymentActivity, JSONObject(
                                    order.payInfo
                                )
                            )
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    } else if (payType == PayType.ALIPAY_APP_RECURRING) {
                        // Recurring Alipay uses the QR variant of the Alipay call.
                        try {
                            WalletPayManager.getInstance()
                                .payByAlipayQr(
                                    this@ScannerPaymentActivity,
                                    JSONObject(order.payInfo)
                                )
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }
                }

                override fun onPayInfoFailed() {
                    betterRemoveDialog(828)

                    if (NetworkUtils.isNetworkAvailable(this@ScannerPaymentActivity)) {
                        ToastUtils.show(R.string.generic_communications_error, android.widget.Toast.LENGTH_SHORT)
                    }
                }
            }
        )
    }

    /**
     * 微信支付宝支付反馈
     */
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        if (LogForest.isLoggable(3, null)) {
            LogForest.log(3, null, null, "ScannerPaymentActivity onActivityResult")
        }
        //单次支付 支付宝/微信 反馈
        if (resultCode == 0 && requestCode == 1006) {
            // Only request code 1006 with result code 0 (the value of Activity.RESULT_CANCELED)
            // starts polling. After one second, the counter resets, the user is refetched and the
            // order is queried.
            mHandler.postDelayed(
                {
                    //轮询订单
                    retryCount = 0
                    ScannerUserManager.getInstance().fetchScannerUser(true)
                    WalletPayManager.getInstance().queryOrderWithOffer(offerCode)
                }, 1000
            )
        }
    }

    override fun onPayed(order: Order?) {
        // The success screen opens before the null check, so a null order still shows it but skips
        // tracking, refresh and finish.
        startActivity(
            Intent(this, UpgradeSuccessActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            })
        if (order == null) return
        if (skuDetail != null) {
            // Any term other than monthly is tracked as yearly, and each is split by recurring.
            // For example, a monthly recurring SKU sends
            // purchase_success_premium_month_auto_renew.
            if (skuDetail!!.term == TERM.MONTHLY.term) {
                if (skuDetail!!.recurring) {
                    Tracker.trackEventWithFields(
                        "Payment",
                        "purchase_success_premium_month_auto_renew",
                        offerCode,
                        null
                    )
                } else {
                    Tracker.trackEventWithFields(
                        "Payment",
                        "purchase_success_premium_month_single",
                        offerCode,
                        null
                    )
                }
            } else {
                if (skuDetail!!.recurring) {
                    Tracker.trackEventWithFields(
                        "Payment",
                        "purchase_success_premium_year_auto_renew",
                        offerCode,
                        null
                    )
                } else {
                    Tracker.trackEventWithFields(
                        "Payment",
                        "purchase_success_premium_year_single",
                        offerCode,
                        null
                    )
                }
            }
        }
        // After tracking, the balance is refetched, the watermark switch is turned off, the user
        // is refreshed and local save days are raised to seven before the screen closes.
        if (LogForest.isLoggable(Log.DEBUG, null)) {
            LogForest.log(Log.DEBUG, null, null, "ScannerPaymentActivity pay onPayed")
        }
        //清除钱包缓存
        WalletManager.getInstance().fetchBalance()
        //清除水印
        MagicPref.setBoolean(this, "WATER_MARK_SWITCH", false)
        ScannerUserManager.getInstance().fetchScannerUser(true)
        //MARK: 支付成功后，更新保存天数
        MagicPresenter.getInstance(application).updateLocalSaveDaysToSeven()
        finish()
    }

    override fun onCancel() {
    }

    override fun onFailed(respMsg: String?) {
        if (LogForest.isLoggable(Log.ERROR, null)) {
            LogForest.log(Log.ERROR, null, null, "ScannerPaymentActivity pay onFailed")
        }
        // Opens the failure screen but leaves this page running underneath it.
        startActivity(
            Intent(this, UpgradeFailedActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            })
    }

    override fun reTry() {
        if (LogForest.isLoggable(Log.DEBUG, null)) {
            LogForest.log(Log.DEBUG, null, null, "ScannerPaymentActivity pay reTry")
        }
        // The check runs now, but the counter rises only when the delayed query runs. With
        // maxRetry 3, counts 0, 1 and 2 each schedule a query, and the call at 3 returns.
        if (retryCount >= WalletPayManager.getInstance().maxRetry) {
            return
        }
        // 延时1S后，轮询
        mHandler.postDelayed(Runnable {
            WalletPayManager.getInstance().queryOrderWithOffer(offerCode)
            retryCount++
        }, 1000)
    }

    companion object {
        @JvmStatic
        fun createIntent(context: Context): Intent {
            val intent = Intent(context, ScannerPaymentActivity::class.java)
            // Tracks show_upgrade_page each time an intent is built, even if it is never started.
            // The field value is the literal string offercode.
            Tracker.trackEventWithFields("Payment", "show_upgrade_page", "offercode", null)
            return intent
        }

        /**
         * 更新界面上的金额等文案
         */
        @JvmStatic
        fun setSkuDetail(thiz: ScannerPaymentActivity, skuDetail: SkuDetail) {
            // Only stores the SKU; the price texts change when updatePriceViews is called.
            thiz.skuDetail = skuDetail
        }

        @JvmStatic
        fun setSelectPayType(thiz: ScannerPaymentActivity, payType: String) {
            thiz.selectPayType = payType
        }

        @JvmStatic
        fun updatePriceViews(thiz: ScannerPaymentActivity) {
            // Without a SKU, the views keep their current text.
            if (null != thiz.skuDetail) {
                val quota: TextView = thiz.findViewById(R.id.payment_quota)
                // Shows the Alipay real price, so 12.5 appears as ¥12.50.
                quota.text = '¥' + thiz.priceFormat.format(
                    thiz.skuDetail!!.realPrice
                        .alipay
                )
                val quotaDesc: TextView = thiz.findViewById(R.id.payment_quota_desc)
                // Fills the description resource with the renewal date, the formatted list price
                // and the pay-type label.
                quotaDesc.text = String.format(
                    thiz.getString(R.string.scanner_payment_pay_descrption),
                    thiz.skuDetail!!.renewalDate,
                    '¥' + thiz.priceFormat.format(
                        thiz.skuDetail!!.price
                    ),
                    thiz.selectPayType
                )
                // The description is visible only for recurring SKUs.
                if (thiz.skuDetail!!.recurring) {
                    quotaDesc.visibility = View.VISIBLE
                } else {
                    quotaDesc.visibility = View.GONE
                }
            }
        }
    }
}
