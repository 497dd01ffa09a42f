/*
 * Drives a membership purchase from a chosen offer to a settled order, as an open activity that
 * subclasses extend. The promo code picks one of two paths: the fixed recurring code looks up a
 * SkuDetail through ScannerSkuManager and shows PromotionPaymentDialog, while any other code posts
 * a membership request and shows PlusUpgradeDialog from the parsed PeanutsPaymentInfo. An upgrade
 * click or a PayRetryEvent calls purchase, which creates a wallet order and then calls
 * placeThirdPartyOrder to choose a pay type and launch it. WalletPayManager reports back through
 * onPayed, onFailed, onCancel and reTry, which set mOrderStatus, remove the dialog under id 6827
 * and schedule order queries on mHandler.
 */
package com.evernote.android.multishotcamera.magic

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.annotation.Keep
import com.evernote.R
import com.evernote.android.multishotcamera.MagicPresenter
import com.evernote.android.multishotcamera.convert.ConvertConstant
import com.evernote.android.multishotcamera.magic.data.MagicPref
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.helper.AppHelper
import com.evernote.util.ServiceLocator
import com.evernote.util.ToastUtils
import com.google.gson.Gson
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.scannable.TrackingHelper
import com.obnevio.scannable.indicator.ScannerSkuManager
import com.obnevio.scannable.indicator.UpgradeClickListener
import com.obnevio.scannable.wxapi.PayResultHandler
import com.obnevio.scanner.UpgradeFailedActivity
import com.obnevio.scanner.UpgradeSuccessActivity
import com.obnevio.scanner.discount.PeanutsPaymentInfo
import com.obnevio.scanner.discount.Plus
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
import com.obnevio.wallet.request.reply.model.PayInfo
import account2.ServiceLevel
import json.toJson
import app.dialog.SingleButtonDialog
import app.feedback.ToastMessages
import app.logging.LogForest
import payment.PlusUpgradeDialog
import payment.PromotionPaymentDialog
import http.HttpClient
import callback.ResponseCallback
import scanner.user.ScannerUserManager
import com.obnevio.rxbus.RxBus
import org.json.JSONException
import org.json.JSONObject

/**
 * Implements three listener interfaces, so this one instance receives upgrade clicks from both
 * dialogs and every wallet payment result. Subclasses may override paySuccess, payRetry,
 * getRedemptionCode and hideExpiresDialog.
 */
open class BasePaymentActivity : EvernoteFragmentActivity(), WalletPayManager.PayCallback,
        PlusUpgradeDialog.PlusUpgradeListener, UpgradeClickListener {

    /**
     * Holds one of the ORDER_STATUS_* constants. It changes only through setOrderStatus, or
     * through reTry resetting it to ORDER_STATUS_UNKNOWN, and is read by paySuccess and
     * queryOrderRecurringWechatPay.
     */
    private var mOrderStatus = 0
    /**
     * Parsed offer for the non-fixed promo path. It stays null until handleDataResponse succeeds,
     * and while it is null, clickUpgrade and payRetry do nothing on that path.
     */
    private var mPeanutsPaymentInfo: PeanutsPaymentInfo? = null
    /**
     * Dialog for the fixed promo path. Its WeChat selection decides the pay type in the SkuDetail
     * overload of placeThirdPartyOrder.
     */
    private var scannerPaymentDialog: PromotionPaymentDialog? = null
    /**
     * Product matched to the fixed promo code. It stays null when neither the cached old SKU list
     * nor the fetched list contains that product code.
     */
    private var skuDetail: SkuDetail? = null
    /**
     * Set by clickUpgrade. Only WX_PAY changes behaviour here: it lets onResume query the current
     * order for recurring products.
     */
    var mPaymentWay = PaymentWay.UNKNOWN
    /**
     * Dialog for the PeanutsPaymentInfo path. The Plus overload of placeThirdPartyOrder reads its
     * WeChat selection.
     */
    private var callbackPaymentDialog: PlusUpgradeDialog? = null
    /**
     * Sent with order creation, third-party order placement, order queries and the success
     * tracking event. Each prepareAndShowPaymentDialog call overwrites it.
     */
    var offerCode = ""
    /**
     * Compared against the fixed recurring code to choose between the SkuDetail path and the
     * PeanutsPaymentInfo path in clickUpgrade, payRetry and isRecurringCheck.
     */
    private var promoCode = ""

    override fun isPinLockable(): Boolean {
        return true
    }

    override fun isNeedCheckLogin(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registering makes retryEvent reachable through the bus; onDestroy unregisters to match.
        RxBus.getInstance().register(this)
        PayResultHandler.getInstance().setWalletPayment()
    }

    override fun onDestroy() {
        // Pending delayed order queries are cancelled first so none runs after destruction. Then
        // the dialog under id 6827 and both payment dialogs are closed.
        mHandler.removeCallbacksAndMessages(null)
        RxBus.getInstance().unregister(this)
        betterRemoveDialog(6827)
        hideScannerPaymentDialog()
        hidePaymentDialog()
        super.onDestroy()
    }

    /**
     * Places the third party payment order for the created order
     *
     * @param purchase   purchase information
     * @param orderNo    order number
     * @param signNeeded sign needed
     */
    fun placeThirdPartyOrder(purchase: Plus?, orderNo: String?, signNeeded: Boolean) {
        // Recurring products use the signing types WXPAY_PAY_WITH_WXAPY_APP_SIGN or
        // ALIPAY_APP_RECURRING, and one-off products use WXPAY_APP_SCANNER or ALIPAY_APP_SCANNER.
        // When no dialog exists, the Alipay type is used. Example: a recurring yearSku with WeChat
        // selected gives WXPAY_PAY_WITH_WXAPY_APP_SIGN.
        val paytype: Int
        // A null purchase, a null recurring or a null yearSku all count as not recurring.
        val recurring = purchase?.recurring?.yearSku?.isRecurring == true
        paytype = if (recurring) {
            if (callbackPaymentDialog != null && callbackPaymentDialog!!.isWechatSelected()) {
                PayType.WXPAY_PAY_WITH_WXAPY_APP_SIGN.payType()
            } else {
                PayType.ALIPAY_APP_RECURRING.payType()
            }
        } else {
            if (callbackPaymentDialog != null && callbackPaymentDialog!!.isWechatSelected()) {
                PayType.WXPAY_APP_SCANNER.payType()
            } else {
                PayType.ALIPAY_APP_SCANNER.payType()
            }
        }
        // signNeeded replaces the choice with FREE_WITH_ALIPAY_SIGN. Both callers in this class
        // pass false.
        val realPayType = if (signNeeded) PayType.FREE_WITH_ALIPAY_SIGN.payType() else paytype
        WalletPayManager.getInstance().placeThirdPartyOrder(orderNo, realPayType, offerCode, object : WalletPayManager.PayInfoCallback {
            override fun onPayInfoSuccess(orderWithPayInfo: OrderWithPayInfo) {
                if (LogForest.isLoggable(4, null)) {
                    LogForest.log(4, null, null, "placeThirdPartyOrder onPayInfoSuccess OrderWithPayInfo:" + orderWithPayInfo.toJson())
                }
                // The dialog under id 6827 is kept for the WeChat signing type and removed for
                // every other type. The payType of the returned order, not realPayType, drives
                // this step and the dispatch below.
                if (orderWithPayInfo.order.payType
                                != PayType.WXPAY_PAY_WITH_WXAPY_APP_SIGN) {
                    betterRemoveDialog(6827)
                }
                // The payInfo string is parsed with Gson into PayInfo for WeChat app pay and as a
                // JSONObject for the other types. On a JSONException the trace is printed and no
                // payment screen is opened.
                if (orderWithPayInfo.order.payType == PayType.WXPAY_APP_SCANNER || orderWithPayInfo.order.payType == PayType.WXPAY_APP_RECURRING) {
                    val payInfo = Gson().fromJson(orderWithPayInfo.payInfo, PayInfo::class.java)
                    WalletPayManager.getInstance().payByWechat(this@BasePaymentActivity, payInfo)
                } else if (orderWithPayInfo.order.payType
                        == PayType.WXPAY_PAY_WITH_WXAPY_APP_SIGN) {
                    try {
                        WalletPayManager.getInstance().openWechatContract(this@BasePaymentActivity,
                                JSONObject(orderWithPayInfo.payInfo))
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                } else if (orderWithPayInfo.order.payType == PayType.ALIPAY_APP_SCANNER) {
                    try {
                        WalletPayManager.getInstance().payByAlipay(this@BasePaymentActivity,
                                JSONObject(orderWithPayInfo.payInfo))
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                } else if (orderWithPayInfo.order.payType == PayType.ALIPAY_APP_RECURRING
                        || orderWithPayInfo.order.payType == PayType.FREE_WITH_ALIPAY_SIGN) {
                    try {
                        WalletPayManager.getInstance().payByAlipayQr(this@BasePaymentActivity,
                                JSONObject(orderWithPayInfo.payInfo))
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            }

            // Removes the dialog. The network toast appears only when the device is offline, so
            // other failures show nothing to the user.
            override fun onPayInfoFailed() {
                if (LogForest.isLoggable(4, null)) {
                    LogForest.log(4, null, null, "placeThirdPartyOrder onPayInfoFailed")
                }
                betterRemoveDialog(6827)
                if (AppHelper.isNetworkUnreachable(this@BasePaymentActivity)) {
                    ToastUtils.showLong(R.string.toast_network_disconnected)
                }
            }
        })
    }

    /**
     * place third party order
     * @param skuDetail
     * @param orderNo
     * @param signNeeded
     */
    fun placeThirdPartyOrder(skuDetail: SkuDetail, orderNo: String?, signNeeded: Boolean) {
        // Uses the same pay type mapping as the Plus overload, keyed on skuDetail.recurring and on
        // the WeChat selection in scannerPaymentDialog.
        val paytype: Int
        paytype = if (skuDetail.recurring) {
            if (scannerPaymentDialog != null && scannerPaymentDialog!!.isWechatSelected()) {
                PayType.WXPAY_PAY_WITH_WXAPY_APP_SIGN.payType()
            } else {
                PayType.ALIPAY_APP_RECURRING.payType()
            }
        } else {
            if (scannerPaymentDialog != null && scannerPaymentDialog!!.isWechatSelected()) {
                PayType.WXPAY_APP_SCANNER.payType()
            } else {
                PayType.ALIPAY_APP_SCANNER.payType()
            }
        }
        val realPayType = if (signNeeded) PayType.FREE_WITH_ALIPAY_SIGN.payType() else paytype
        WalletPayManager.getInstance().placeThirdPartyOrder(orderNo, realPayType, offerCode, object : WalletPayManager.PayInfoCallback {
            override fun onPayInfoSuccess(orderWithPayInfo: OrderWithPayInfo) {
                val payType = orderWithPayInfo.order.payType
                if (payType != PayType.WXPAY_PAY_WITH_WXAPY_APP_SIGN) {
                    betterRemoveDialog(6827)
                }
                if (orderWithPayInfo.order.payType == PayType.WXPAY_APP_SCANNER || orderWithPayInfo.order.payType == PayType.WXPAY_APP_RECURRING) {
                    val payInfo = Gson().fromJson(orderWithPayInfo.payInfo, PayInfo::class.java)
                    WalletPayManager.getInstance().payByWechat(this@BasePaymentActivity, payInfo)
                } else if (orderWithPayInfo.order.payType
                        == PayType.WXPAY_PAY_WITH_WXAPY_APP_SIGN) {
                    try {
                        WalletPayManager.getInstance().openWechatContract(this@BasePaymentActivity,
                                JSONObject(orderWithPayInfo.payInfo))
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                } else if (orderWithPayInfo.order.payType == PayType.ALIPAY_APP_SCANNER) {
                    try {
                        WalletPayManager.getInstance().payByAlipay(this@BasePaymentActivity,
                                JSONObject(orderWithPayInfo.payInfo))
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                } else if (orderWithPayInfo.order.payType == PayType.ALIPAY_APP_RECURRING
                        || orderWithPayInfo.order.payType == PayType.FREE_WITH_ALIPAY_SIGN) {
                    try {
                        WalletPayManager.getInstance().payByAlipayQr(this@BasePaymentActivity,
                                JSONObject(orderWithPayInfo.payInfo))
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            }

            override fun onPayInfoFailed() {
                betterRemoveDialog(6827)
                if (AppHelper.isNetworkUnreachable(this@BasePaymentActivity)) {
                    ToastUtils.showLong(R.string.toast_network_disconnected)
                }
            }
        })
    }

    /**
     * whether the last order was paid successfully
     */
    open fun paySuccess(): Boolean {
        // True only after onPayed. A new purchase, a failure or a cancel moves the status away
        // from ORDER_STATUS_SUC.
        return mOrderStatus == ORDER_STATUS_SUC
    }

    /**
     * Both codes are stored first so that later clicks and retries use them. The fixed code checks
     * the cached old SKU list and shows the dialog at once on a match; otherwise it fetches the
     * list and shows the dialog only if the response contains the product. Any other code goes to
     * the server membership request.
     */
    fun prepareAndShowPaymentDialog(promoCode: String, offerCode: String) {
        this.promoCode = promoCode
        this.offerCode = offerCode
        if (promoCode == "SCANNER_VIP_RECURRING_XYZNP_V4TPM_K8TFW_755170401202") {
            var purchase: SkuDetail? = null
            val discountSku = ScannerSkuManager.getInstance().getOldSku()
            val skuDetails = discountSku?.skuDetails
            if (skuDetails != null) {
                for (sku in skuDetails) {
                    if (sku.productCode == "SCANNER_VIP_RECURRING_XYZNP_V4TPM_K8TFW_755170401202") {
                        purchase = sku
                        break
                    }
                }
            }
            // Assigned even when null, so a product from an earlier call does not carry over.
            skuDetail = purchase
            if (purchase != null) {
                showScannerPaymentDialog()
            } else {
                ScannerSkuManager.getInstance().fetchScannerOldSku(object : ScannerSkuManager.SkuCallback {
                    override fun onResult(response: MemberSkuResponse?) {
                        if (promoCode == "SCANNER_VIP_RECURRING_XYZNP_V4TPM_K8TFW_755170401202") {
                            var purchase: SkuDetail? = null
                            val skuDetails = response?.skuDetails
                            if (skuDetails != null) {
                                for (sku in skuDetails) {
                                    if (sku.productCode == "SCANNER_VIP_RECURRING_XYZNP_V4TPM_K8TFW_755170401202") {
                                        purchase = sku
                                        break
                                    }
                                }
                            }
                            skuDetail = purchase
                            // When the response is null or lacks the product, no dialog is shown
                            // and nothing is reported.
                            if (skuDetail != null) {
                                showScannerPaymentDialog()
                            }
                        }
                    }
                })
            }
        } else {
            loadPurchaseInfo(promoCode)
        }
    }

    private fun loadPurchaseInfo(promoCode: String?) {
        // The current account's auth token goes in the auth header. The parameters ask for the
        // SCANNER_VIP membership at the PLUS service level with the given promo code.
        val auth = ServiceLocator.accountManager().currentAccount.getAccountInfo().authToken
        HttpClient.getInstance().post().addHeader("auth", auth).addParam("clientType", "ANDRIOD").addParam("platform", "PLATFORM_UN_ITUNES").addParam("membershipType", "SCANNER_VIP").addParam("skuFilterType", "1").addParam("serviceLevel", ServiceLevel.PLUS.name).addParam("promoCode", promoCode)
                .url(account.getAccountInfo().serviceUrl + "/third/wallet/balances/v1/membership")
                .enqueue(object : ResponseCallback {
                    // Failures are only logged, and no dialog appears.
                    override fun onFailure(statusCode: Int, error: String?) {
                        if (LogForest.isLoggable(4, null)) {
                            LogForest.log(4, null, null, "loadPurchaseInfo failure " + statusCode + ", error " + error)
                        }
                    }

                    override fun onSuccess(statusCode: Int, response: String?) {
                        if (LogForest.isLoggable(4, null)) {
                            LogForest.log(4, null, null, "loadPurchaseInfo success statusCode " + statusCode + ", response " + response)
                        }
                        var resultStr = response
                        handleDataResponse(resultStr)
                    }
                })
    }

    /**
     * A null body returns silently. A code of REACH_INCENTIVE_LIMIT shows a SingleButtonDialog
     * instead of the payment dialog. Otherwise the result string is parsed into
     * mPeanutsPaymentInfo and the dialog is shown. A missing result key or bad JSON is caught and
     * only logged.
     */
    private fun handleDataResponse(response: String?) {
        try {
            if (response == null) {
                return
            }
            val body = JSONObject(response)
            if (body.optString("code") == "REACH_INCENTIVE_LIMIT") {
                SingleButtonDialog(this).show()
                return
            }
            val resultStr = body.getString("result")
            if (LogForest.isLoggable(4, null)) {
                LogForest.log(4, null, null, "resultStr $resultStr")
            }
            mPeanutsPaymentInfo = Gson().fromJson<PeanutsPaymentInfo>(resultStr, PeanutsPaymentInfo::class.java)
            showPaymentDialog()
        } catch (e: Throwable) {
            if (LogForest.isLoggable(4, null)) {
                LogForest.log(4, null, null, "handleDataResponse error $e")
            }
        }
    }

    /**
     * Does nothing while the dialog is already showing, so repeated responses do not stack
     * dialogs. Also does nothing when the info has no plus SKU data.
     */
    private fun showPaymentDialog() {
        if (callbackPaymentDialog?.isShowing == true) {
            return
        }
        val plus = mPeanutsPaymentInfo?.skuData?.plus
        if (plus != null) {
            callbackPaymentDialog = PlusUpgradeDialog(this, plus,
                    this)
            callbackPaymentDialog!!.show()
        }
    }

    private fun hidePaymentDialog() {
        // The reference is cleared only when the dialog was showing at this call.
        if (callbackPaymentDialog != null && callbackPaymentDialog?.isShowing == true) {
            callbackPaymentDialog?.dismiss()
            callbackPaymentDialog = null
        }
    }

    /**
     * re-try click listener
     */
    open fun payRetry() {
        // Uses the same selection as clickUpgrade: the fixed promo with a found product buys the
        // SkuDetail, otherwise the PeanutsPaymentInfo is bought. With neither loaded, nothing
        // happens.
        if (promoCode == "SCANNER_VIP_RECURRING_XYZNP_V4TPM_K8TFW_755170401202" && skuDetail != null) {
            purchase(skuDetail!!)
        } else if (mPeanutsPaymentInfo != null) {
            purchase(mPeanutsPaymentInfo!!)
        }
    }

    /**
     * re-try when a retry event is posted
     */
    @RxBusSubscribe(sticky = true)
    @Keep
    fun retryEvent(event: PayRetryEvent) {
        // Delegates to payRetry, so a subclass override also applies to retries posted on the bus.
        payRetry()
    }

    /**
     * redemption code sent with the order, empty by default.
     */
    open fun getRedemptionCode(): String {
        // Only the SkuDetail purchase path uses this. The PeanutsPaymentInfo path sends the
        // redemption code from tierData instead.
        return ""
    }

    /**
     * Shows the dialog under id 6827, cancels queued queries and resets the status before
     * ordering, so no result from an earlier attempt lingers. Setting this activity as the pay
     * callback routes the wallet results here. The order uses the yearly recurring SKU code and
     * offerCode unchanged, and success passes the order number to the Plus overload of
     * placeThirdPartyOrder.
     */
    private fun purchase(peanutsPaymentInfo: PeanutsPaymentInfo) {
        betterShowDialog(6827)
        mHandler.removeCallbacksAndMessages(null)
        setOrderStatus(ORDER_STATUS_UNKNOWN)
        WalletPayManager.getInstance().setPayCallback(this)
        WalletPayManager.getInstance().requestOrderFull(peanutsPaymentInfo.skuData?.plus?.recurring?.yearSku?.skuCode, peanutsPaymentInfo.tierData?.redemptionCode, offerCode, false, 0, 0, object : WalletPayManager.OrderCreateCallback {
            override fun onOrderCreatedSuccess(orderResult: OrderResult) {
                if (LogForest.isLoggable(4, null)) {
                    LogForest.log(4, null, null, "purchase onOrderCreatedSuccess orderResult:$orderResult ")
                }
                placeThirdPartyOrder(peanutsPaymentInfo.skuData?.plus, orderResult.order.orderNumber, false)
            }

            override fun onOrderCreatedFailed() {
                if (LogForest.isLoggable(4, null)) {
                    LogForest.log(4, null, null, "purchase onOrderCreatedFailed ")
                }
                betterRemoveDialog(6827)
                if (AppHelper.isNetworkUnreachable(this@BasePaymentActivity)) {
                    ToastUtils.showLong(R.string.toast_network_disconnected)
                }
            }
        })
    }

    /**
     * Follows the same steps as the private overload, but with three different inputs: the product
     * code, getRedemptionCode(), and offerCode mapped through ConvertConstant.getRealOfferCode.
     */
    fun purchase(skuDetail: SkuDetail) {
        betterShowDialog(6827)
        mHandler.removeCallbacksAndMessages(null)
        setOrderStatus(ORDER_STATUS_UNKNOWN)
        WalletPayManager.getInstance().setPayCallback(this)
        WalletPayManager.getInstance().requestOrderFull(skuDetail.productCode, getRedemptionCode(), ConvertConstant.getRealOfferCode(offerCode), false, 0, 0, object : WalletPayManager.OrderCreateCallback {
            override fun onOrderCreatedSuccess(orderResult: OrderResult) {
                placeThirdPartyOrder(skuDetail, orderResult.order.orderNumber, false)
            }

            override fun onOrderCreatedFailed() {
                betterRemoveDialog(6827)
                if (AppHelper.isNetworkUnreachable(this@BasePaymentActivity)) {
                    ToastUtils.showLong(R.string.toast_network_disconnected)
                }
            }
        })
    }

    /**
     * The payment way is stored before purchasing, so queryOrderRecurringWechatPay sees WX_PAY
     * when the activity resumes after the WeChat app.
     */
    override fun clickUpgrade(paymentWay: PaymentWay) {
        mPaymentWay = paymentWay
        if (promoCode == "SCANNER_VIP_RECURRING_XYZNP_V4TPM_K8TFW_755170401202" && skuDetail != null) {
            purchase(skuDetail!!)
        } else if (mPeanutsPaymentInfo != null) {
            purchase(mPeanutsPaymentInfo!!)
        }
    }

    /**
     * Marks the order failed and removes the dialog. When showCodeToast returns false,
     * UpgradeFailedActivity is started instead.
     */
    override fun onFailed(errorCode: String?) {
        if (LogForest.isLoggable(6, null)) {
            LogForest.log(6, null, null, "BasePaymentActivity pay onFailed errorCode:$errorCode")
        }
        setOrderStatus(ORDER_STATUS_FAILED)
        betterRemoveDialog(6827)
        if (!ToastMessages.showCodeToast(errorCode)) {
            UpgradeFailedActivity.start(this, true)
        }
    }

    /**
     * Cancel only records the status and removes the dialog; no message is shown.
     */
    override fun onCancel() {
        if (LogForest.isLoggable(3, null)) {
            LogForest.log(3, null, null, "BasePaymentActivity pay onCancel")
        }
        setOrderStatus(ORDER_STATUS_CANCEL)
        betterRemoveDialog(6827)
    }

    /**
     * Closing the dialogs and opening the success screen happen even for a null order. Fetching
     * the balance, turning off the watermark switch, refreshing the user and setting save days to
     * seven run only when the order is non-null.
     */
    override fun onPayed(order: Order?) {
        TrackingHelper.trackEvent("push_page", "purchase_success_premium_year_auto_renew", offerCode)
        setOrderStatus(ORDER_STATUS_SUC)
        betterRemoveDialog(6827)
        hideScannerPaymentDialog()
        hidePaymentDialog()
        hideExpiresDialog()
        UpgradeSuccessActivity.start(this, false)
        if (order == null) {
            return
        }
        if (LogForest.isLoggable(3, null)) {
            LogForest.log(3, null, null, "ScannerDiscountOfferActivity pay onPayed")
        }
        WalletManager.getInstance().fetchBalance()
        MagicPref.setBoolean(this, "WATER_MARK_SWITCH", false)
        ScannerUserManager.getInstance().fetchScannerUser(true)
        MagicPresenter.getInstance(application).updateLocalSaveDaysToSeven()
    }

    /**
     * Empty hook called from onPayed. A subclass that shows an expiry dialog can override it to
     * close that dialog.
     */
    open fun hideExpiresDialog() {

    }

    /**
     * Every status change cancels pending retry queries and sets the retry counter to zero, so a
     * final result stops the reTry loop.
     */
    private fun setOrderStatus(orderStatus: Int) {
        mOrderStatus = orderStatus
        mHandler.removeCallbacksAndMessages(null)
        maxQueryTimes = 0
    }

    /**
     * Counts the order queries that reTry has posted and run, checked against WalletPayManager's
     * maxRetry.
     */
    private var maxQueryTimes = 0
    /**
     * Each call cancels earlier pending queries and posts one query 1000 ms later; the counter
     * rises when that query runs. Example: with maxRetry 3, once three queries have run, the next
     * reTry removes the dialog and resets the counter instead of querying. The status returns to
     * UNKNOWN, so the check in onResume can query again.
     */
    override fun reTry() {
        if (LogForest.isLoggable(3, null)) {
            LogForest.log(3, null, null, "BasePaymentActivity pay reTry")
        }
        if (mHandler == null) {
            return
        }
        mOrderStatus = ORDER_STATUS_UNKNOWN
        mHandler.removeCallbacksAndMessages(null)
        if (maxQueryTimes >= WalletPayManager.getInstance().maxRetry) {
            betterRemoveDialog(6827)
            maxQueryTimes = 0
            return
        }
        mHandler.postDelayed({
            WalletPayManager.getInstance().queryOrderWithOffer(offerCode)
            maxQueryTimes++
        }, 1000)
    }

    /**
     * RESULT_CANCELED for request code 1006 starts a recheck: 1000 ms later it resets the retry
     * counter, refreshes the user and queries the order. Any other result removes the dialog under
     * id 6827 if it is showing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        if (resultCode == Activity.RESULT_CANCELED && requestCode == 1006) {
            mHandler.postDelayed({
                maxQueryTimes = 0
                ScannerUserManager.getInstance().fetchScannerUser(false)
                WalletPayManager.getInstance().queryOrderWithOffer(offerCode)
            }, 1000)
        } else {
            if (isDialogShowing(6827)) {
                betterRemoveDialog(6827)
            }
        }
        super.onActivityResult(requestCode, resultCode, intent)
    }

    /**
     * Reads recurrence from whichever product the active promo path uses. Missing data counts as
     * not recurring.
     */
    private fun isRecurringCheck(): Boolean {
        return if (promoCode == "SCANNER_VIP_RECURRING_XYZNP_V4TPM_K8TFW_755170401202") {
            skuDetail?.recurring ?: false
        } else {
            mPeanutsPaymentInfo?.skuData?.plus?.recurring?.yearSku?.isRecurring ?: false
        }
    }

    /**
     * if yearSku is auto-renewing product and paymentWay is WX_PAY. so need query order info
     */
    private fun queryOrderRecurringWechatPay() {
        // Runs only for WX_PAY with a recurring product while the status is still UNKNOWN, so
        // resuming after a settled order sends no query.
        if (mPaymentWay != PaymentWay.WX_PAY || !isRecurringCheck() || mOrderStatus != ORDER_STATUS_UNKNOWN) {
            return
        }
        if (LogForest.isLoggable(3, null)) {
            LogForest.log(3, null, null, "ScannerDiscountOfferActivity queryOrderRecurringWechatPay")
        }
        WalletPayManager.getInstance().queryCurrentOrder()
    }

    override fun onResume() {
        super.onResume()
        queryOrderRecurringWechatPay()
    }

    private fun hideScannerPaymentDialog() {
        if (scannerPaymentDialog != null && scannerPaymentDialog?.isShowing == true) {
            scannerPaymentDialog?.dismiss()
            scannerPaymentDialog = null
        }
    }

    /**
     * Skips when the dialog is already showing or skuDetail is null. The dialog receives this
     * activity as its upgrade listener, along with the current offerCode.
     */
    private fun showScannerPaymentDialog() {
        if (scannerPaymentDialog?.isShowing == true) {
            return
        }
        val detail = skuDetail
        if (detail != null) {
            scannerPaymentDialog =
                    PromotionPaymentDialog(this, detail, null, null, this, offerCode)
            scannerPaymentDialog!!.show()
        }
    }

    /**
     * Values stored in mOrderStatus. Only SUC is checked by paySuccess, and only UNKNOWN by
     * queryOrderRecurringWechatPay.
     */
    companion object {

        private const val ORDER_STATUS_UNKNOWN = 0 // order status unknown
        private const val ORDER_STATUS_CANCEL = 1 // order canceled
        private const val ORDER_STATUS_FAILED = 2 // order failed
        private const val ORDER_STATUS_SUC = 3 // order success
    }

}
