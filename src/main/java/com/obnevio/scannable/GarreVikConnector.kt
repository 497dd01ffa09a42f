/*
 * Supplies the student-certify variant of BillingManager: it fetches the SKU list from the scanner
 * service, picks the cheapest SKU for the headline price, and builds GarreVikUi to run the
 * purchase screen. In GarreVikUi, data flows as follows: the server response goes to bind and into
 * the adapter; a user tap sets selectedSku; refresh creates an order; startPayment fetches pay
 * info and hands it to the WeChat or Alipay flow; the outcome comes back through the PayCallback
 * methods. Those methods share selectedSku, retryCount, the Handler queue and the progress dialog.
 * onCreate must run before any bus events or taps, and onDestroy must run to unregister and clear
 * pending posts.
 */
package com.obnevio.scannable

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Handler
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView

import androidx.annotation.Keep
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.evernote.Evernote
import com.evernote.android.multishotcamera.MagicPresenter
import com.evernote.android.multishotcamera.R
import com.evernote.android.multishotcamera.convert.ConvertConstant
import com.evernote.android.multishotcamera.magic.data.MagicPref
import com.evernote.client.tracker.Tracker
import com.evernote.ui.helper.AppHelper
import com.evernote.util.ActionBarUtils
import com.evernote.util.ServiceLocator
import com.evernote.util.ToastUtils
import com.google.gson.Gson
import com.obnevio.library.ocr.bean.ScannerUserLevel
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.scannable.certify.GarreVikSkuAdapter
import com.obnevio.scannable.wxapi.PayResultHandler
import com.obnevio.scanner.UpgradeFailedActivity
import com.obnevio.scanner.UpgradeSuccessActivity
import com.obnevio.scanner.event.PayRetryEvent
import com.obnevio.scanner.model.MemberSkuResponse
import com.obnevio.scanner.model.SkuDetail
import com.obnevio.scanner.model.SkuInfoBean
import com.obnevio.scanner.model.SkuRequest
import com.obnevio.scanner.model.TERM
import com.obnevio.wallet.PayType
import com.obnevio.wallet.WalletManager
import com.obnevio.wallet.WalletPayManager
import com.obnevio.wallet.request.orders.OrderResult
import com.obnevio.wallet.request.orders.OrderWithPayInfo
import com.obnevio.wallet.request.reply.model.Order
import com.obnevio.wallet.request.reply.model.OrderType
import com.obnevio.wallet.request.reply.model.PayInfo

import scannable.access.ScannerActions
import app.billing4.BillingManager
import com.obnevio.rxbus.RxBus
import callback.ResponseCallback
import freetrial.FreeTrialGate
import app.logging.LogForest
import http.HttpClient
import pricing.PriceTier
import toast.code2Toast
import scanner.user.ScannerUserManager
import app.net.http.UserAgentInterceptor

import org.json.JSONException
import org.json.JSONObject

class GarreVikConnector : BillingManager {

    override val productId: String get() {
        return "scan"
    }

    override val versionCode: Int get() {
        return R.string.version_code_student_certify
    }

    override val maxRetries: Int get() {
        return R.string.max_retries_student_certify
    }

    override val retryCount: Int get() {
        return R.string.retry_count_student_certify
    }

    override val currency: String get() {
        return UserAgentInterceptor.getDefaultUserAgent()
    }

    override val isEnabled: Boolean get() {
        return ServiceLocator.accountManager().hasActiveAccount()
    }

    override fun trackEvent(category: String, action: String, label: String) {
        Tracker.trackEvent(category, action, label)
    }

    override val privacyUrl: String get() {
        return ServiceLocator
            .accountManager().activeOrDefault.getAccountInfo().serviceUrl ?: "https://app.scanner.example"
    }

    override val termsUrl: String get() {
        return ServiceLocator
            .accountManager().activeOrDefault.getAccountInfo().webUiUrl
    }

    override val supportEmail: String get() {
        return ServiceLocator
            .accountManager().activeOrDefault.getAccountInfo().authToken ?: ""
    }

    /**
     * Posts a JSON SkuRequest tagged with the STUDENT_CERTIFY tier to memberSkuListV3 on the
     * active account's service URL. A null auth token is sent as an empty header rather than
     * dropped. The result is delivered asynchronously through MemberSkuListCallback.
     */
    override fun loadProducts(cb: BillingManager.Callback) {
        val accountInfo = ServiceLocator.accountManager().activeOrDefault.getAccountInfo()

        val request = SkuRequest()
        request.multiVersionControl = PriceTier.STUDENT_CERTIFY.type

        HttpClient.getInstance()
            .post()
            .url(accountInfo.serviceUrl + "/third/scanner/scanner/app/memberSkuListV3")
            .header("auth", accountInfo.authToken ?: "")
            .header("User-Agent", UserAgentInterceptor.getDefaultUserAgent())
            .json(true)
            .content(Gson().toJson(request, SkuRequest::class.java))
            .enqueue(MemberSkuListCallback(cb))
    }

    /**
     * Adapts the HTTP callback to BillingManager.Callback. On success it parses the body as
     * MemberSkuResponse; on failure it passes no details on and only calls onFailure.
     */
    private class MemberSkuListCallback(private val cb: BillingManager.Callback) :
        ResponseCallback {
        override fun onSuccess(code: Int, response: String) {
            if (LogForest.isLoggable(3, null)) {
                LogForest.log(3, null, null, "GarreVik memberSkuListV3 response: $response")
            }

            val responseData = Gson().fromJson(response, MemberSkuResponse::class.java)
            // Keeps an untouched copy of the SKU list in originalSkuDetails next to skuDetails
            // before the response reaches the caller.
            responseData.originalSkuDetails = responseData.skuDetails
            cb.onSuccess(responseData)
        }

        override fun onFailure(code: Int, error: String) {
            if (LogForest.isLoggable(6, null)) {
                LogForest.log(6, null, null, "GarreVik memberSkuListV3 error $error")
            }

            // The error text and code only reach the log; the caller just learns that loading
            // failed.
            cb.onFailure()
        }
    }

    override fun setStatusBarColor(activity: Activity, color: Int, darkText: Boolean) {
        ActionBarUtils.setStatusBarColorAndIcons(activity, color, darkText)
    }

    override fun createOfferView(activity: Activity, offerCode: String): BillingManager.ViewDelegate {
        return GarreVikUi(activity, offerCode)
    }

    /**
     * Finds the SKU with the lowest comparison price. A response of another type, or one with a
     * null or empty list, yields Sku(0.0, "").
     */
    override fun parseSku(response: Any): BillingManager.Sku {
        var mostAffordable: SkuDetail? = null
        // This starting value is never used for a comparison, because the first SKU always
        // replaces it.
        var lowestPrice = java.math.BigDecimal(Integer.MAX_VALUE)
        val skuResponse = response as? MemberSkuResponse
        if (skuResponse != null) {
            val iterator = skuResponse.skuDetails?.iterator()
            if (iterator != null) {
                while (iterator.hasNext()) {
                    val sku = iterator.next() as SkuDetail
                    if (mostAffordable == null) {
                        mostAffordable = sku
                        lowestPrice = priceForComparison(sku)
                    } else {
                        val candidate = priceForComparison(sku)
                        // Only a strictly lower price replaces the current pick, so on a tie the
                        // earlier SKU in the list wins. Example: an annual SKU whose monthly
                        // amount is 15 beats a single month whose Alipay price is 20.
                        if (candidate.compareTo(lowestPrice) == -1) {
                            mostAffordable = sku
                            lowestPrice = candidate
                        }
                    }
                }
            }
        }

        return if (mostAffordable == null) {
            BillingManager.Sku(0.0, "")
        } else {
            val sku = mostAffordable as SkuDetail
            // The headline keeps decrementPrice in every case. Its text is the monthly amount for
            // annual or multi-period SKUs and the Alipay price for a single month, which matches
            // how priceForComparison ranked them.
            if (sku.term == TERM.ANNUALLY.term || sku.productValue > 1) {
                BillingManager.Sku(sku.decrementPrice, sku.priceAsMonthlyAmount)
            } else {
                BillingManager.Sku(sku.decrementPrice, "${sku.realPrice.alipay}")
            }
        }
    }

    // Annual and multi-period SKUs compare by their monthly amount, single months by the Alipay price.
    private fun priceForComparison(sku: SkuDetail): java.math.BigDecimal {
        return if (sku.term == TERM.ANNUALLY.term || sku.productValue > 1) {
            java.math.BigDecimal(sku.priceAsMonthlyAmount)
        } else {
            java.math.BigDecimal(sku.realPrice.alipay)
        }
    }

    /**
     * Purchase-screen delegate that also receives the wallet's payment callbacks. It has one
     * instance per offer screen, and that instance owns the adapter, the Handler and the progress
     * dialog.
     */
    class GarreVikUi(
        private val activity: Activity,
        private val offerCode: String
    ) : BillingManager.ViewDelegate, WalletPayManager.PayCallback {

        companion object {
            private const val STATUS_UNKNOWN = 0
            private const val STATUS_CANCEL = 1
            private const val STATUS_FAILED = 2
            private const val STATUS_SUCCESS = 3
        }

        /**
         * Holds one of the STATUS_ constants. It is written on every payment outcome, but this
         * class never reads it.
         */
        private var status: Int = STATUS_UNKNOWN
        /**
         * Counts order-status queries made by reTry. It is reset by setStatus, by the give-up path
         * in reTry and in onActivityResult.
         */
        private var retryCount = 0

        private var priceTextView: TextView? = null
        private var progressDialog: ProgressDialog? = null

        private val skuAdapter = GarreVikSkuAdapter(Evernote.getAppContext())
        private val handler = Handler()
        private var selectedSku: SkuDetail? = null

        /**
         * Cancels every pending Handler post and zeroes retryCount along with the status change.
         * As a result, a success, failure or cancel stops any scheduled order query.
         */
        private fun setStatus(status: Int) {
            this.status = status
            handler.removeCallbacksAndMessages(null)
            this.retryCount = 0
        }

        /**
         * Does not stack dialogs: if one is already showing it is reused. The dialog can be
         * dismissed with back but not by touching outside it.
         */
        private fun showProgress() {
            if (progressDialog?.isShowing == true) {
                return
            }
            progressDialog = ProgressDialog(activity).apply {
                setMessage(activity.getString(R.string.loading))
                isIndeterminate = true
                setCancelable(true)
                setCanceledOnTouchOutside(false)
                show()
            }
        }

        private fun resetPriceText() {
            priceTextView?.text = activity.getString(R.string.payment_price_note_lead)
        }

        /**
         * Builds the price note for recurring SKUs. Example: an annual SKU with productValue 2
         * uses student_certify_year_2, while productValue 6 uses student_certify_year_more with 6
         * filled in. Non-annual SKUs always read as a month, whatever their productValue.
         */
        private fun renderPrice(sku: SkuDetail) {
            val strPeriod: String = if (sku.term == TERM.ANNUALLY.term) {
                when (sku.productValue) {
                    1 -> activity.getString(R.string.yx_payment_year)
                    2 -> activity.getString(R.string.student_certify_year_2)
                    3 -> activity.getString(R.string.student_certify_year_3)
                    4 -> activity.getString(R.string.student_certify_year_4)
                    else -> activity.getString(R.string.student_certify_year_more, sku.productValue)
                }
            } else {
                activity.getString(R.string.yx_payment_month)
            }

            priceTextView?.text = activity.getString(
                R.string.payment_price_note,
                skuAdapter.formatRealPrice(sku.realPrice.alipay),
                strPeriod
            )
        }

        private fun createAutoRenewalSpan(): ClickableSpan {
            return object : ClickableSpan() {
                override fun onClick(view: View) {
                    ScannerActions.openAutoRenewalTerms(activity)
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = ContextCompat.getColor(activity, R.color.notice_color)
                }
            }
        }

        private fun createCommercialTermsSpan(): ClickableSpan {
            return object : ClickableSpan() {
                override fun onClick(view: View) {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.scanner.example/legal/commercial_terms.php"))
                    activity.startActivity(intent)
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = ContextCompat.getColor(activity, R.color.notice_color)
                }
            }
        }

        /**
         * Builds the analytics suffix. Example: an annual recurring SKU with productValue 3 gives
         * premium_3year_auto_renew. A recurring monthly SKU ignores productValue, while a single
         * monthly SKU with productValue 2 gives premium_2month_single.
         */
        private fun skuTrackName(sku: SkuDetail): String {
            return if (sku.term == TERM.ANNUALLY.term) {
                if (sku.recurring) {
                    if (sku.productValue == 1) {
                        "premium_year_auto_renew"
                    } else {
                        "premium_${sku.productValue}year_auto_renew"
                    }
                } else {
                    if (sku.productValue == 1) {
                        "premium_year_single"
                    } else {
                        "premium_${sku.productValue}year_single"
                    }
                }
            } else {
                if (sku.recurring) {
                    "premium_month_auto_renew"
                } else {
                    if (sku.productValue == 1) {
                        "premium_month_single"
                    } else {
                        "premium_${sku.productValue}month_single"
                    }
                }
            }
        }

        /**
         * Registers on the bus so retryEvent can fire, and marks the pay-result handler for wallet
         * payment before any purchase can start.
         */
        override fun onCreate() {
            RxBus.getInstance().register(this)
            PayResultHandler.getInstance().setWalletPayment()
            skuAdapter.setListener(object : GarreVikSkuAdapter.SkuSelectListener {
                override fun onSkuSelected(sku: SkuDetail, bean: SkuInfoBean?) {
                    selectedSku = sku
                    Tracker.trackEvent("payment_student", "click_${skuTrackName(sku)}", offerCode)
                    // Only recurring SKUs show the period price note; choosing a one-off SKU puts
                    // back the generic lead text.
                    if (sku.recurring) {
                        renderPrice(sku)
                    } else {
                        resetPriceText()
                    }
                }
            })
        }

        /**
         * Clears pending order queries before unregistering, so no delayed query runs after the
         * screen is gone.
         */
        override fun onDestroy() {
            handler.removeCallbacksAndMessages(null)
            RxBus.getInstance().unregister(this)
            hideProgress()
        }

        /**
         * Responses of any other type are ignored, which leaves the adapter's current list in
         * place.
         */
        override fun bind(response: Any) {
            if (response is MemberSkuResponse) {
                skuAdapter.setDataList(response)
            }
        }

        /**
         * The title view is kept as the target for renderPrice and resetPriceText; before this
         * call those methods do nothing.
         */
        override fun bindTitle(title: TextView) {
            priceTextView = title
        }

        override fun bindSubtitle(subtitle: TextView) {
            // Searches the localized subtitle for both the Chinese and the English link labels,
            // because either language's text may be present. Each label that is found gets a click
            // span and a colour span over exactly its length.
            val text = SpannableStringBuilder().apply {
                append(activity.getString(R.string.payment_subtitle_with_policy))
                val termsLabel = "《商业条款》"
                val autoRenewLabel = "《自动续订条款》"
                val termsEnLabel = "Terms of Business"
                val autoRenewEnLabel = "Auto-Renewal Terms"
                val termsStart = indexOf(termsLabel)
                val autoRenewStart = indexOf(autoRenewLabel)
                val termsStartEn = indexOf(termsEnLabel)
                val autoRewnewStartEn = indexOf(autoRenewEnLabel)
                // The same ForegroundColorSpan instance is set on several ranges. Because one span
                // object can cover only one range in a Spannable, each later setSpan moves it, and
                // the colour ends up only on the last label that was found.
                val colorSpan = ForegroundColorSpan(ContextCompat.getColor(activity, R.color.notice_color))
                if (termsStart > 0) {
                    val termsSpan = createCommercialTermsSpan()
                    setSpan(termsSpan, termsStart, termsStart + termsLabel.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    setSpan(colorSpan, termsStart, termsStart + termsLabel.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
                if (autoRenewStart > 0) {
                    val autoRenewalSpan = createAutoRenewalSpan()
                    setSpan(autoRenewalSpan, autoRenewStart, autoRenewStart + autoRenewLabel.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    setSpan(colorSpan, autoRenewStart, autoRenewStart + autoRenewLabel.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
                if (termsStartEn > 0) {
                    val termsSpan = createCommercialTermsSpan()
                    setSpan(termsSpan, termsStartEn, termsStartEn + termsEnLabel.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    setSpan(colorSpan, termsStartEn, termsStartEn + termsEnLabel.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
                if (autoRewnewStartEn > 0) {
                    val autoRenewalSpan = createAutoRenewalSpan()
                    setSpan(autoRenewalSpan, autoRewnewStartEn, autoRewnewStartEn + autoRenewEnLabel.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    setSpan(colorSpan, autoRewnewStartEn, autoRewnewStartEn + autoRenewEnLabel.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }

            subtitle.setTextColor(ContextCompat.getColor(activity, R.color.notice_color))
            subtitle.text = text
            // LinkMovementMethod is required, or the ClickableSpans would not receive taps.
            subtitle.movementMethod = LinkMovementMethod.getInstance()
        }

        /**
         * Starts a purchase for the selected SKU. It stops with a notice instead when the user is
         * an ADVANCED-level scanner user with isItunes set. With no SKU selected it returns
         * quietly, without showing progress.
         */
        override fun refresh() {
            val scannerUser = ScannerUserManager.getInstance().getScannerUser()
            if (scannerUser != null
                && scannerUser.level == ScannerUserLevel.ADVANCED.level
                &&  scannerUser.isItunes) {
                AlertDialog.Builder(activity)
                    .setMessage(R.string.student_cert_disconnect_apple_subscription_notice)
                    .setPositiveButton(R.string.amsc_ok) { _, _ -> }
                    .show()
                return
            }

            val sku = selectedSku ?: return
            showProgress()
            handler.removeCallbacksAndMessages(null)
            // Also zeroes retryCount and drops queued queries, so a new order starts with a fresh
            // retry budget.
            setStatus(STATUS_UNKNOWN)
            val isFreeTrial = FreeTrialGate.isFreeTrialEligible(
                offerCode,
                sku.freeTrail,
                sku.freeTrailDays
            )

            val orderType: Int
            val payType: Int
            // A trial-eligible offer requests a trial-period order paid through the free
            // Alipay-sign type. Otherwise both order type and pay type are 0.
            if (isFreeTrial) {
                orderType = OrderType.TRIAL_PERIOD.type()
                payType = PayType.FREE_WITH_ALIPAY_SIGN.payType()
            } else {
                orderType = 0
                payType = 0
            }
            // The pay callback is set before the order request, so the later outcome calls reach
            // this instance.
            WalletPayManager.getInstance().setPayCallback(this)
            WalletPayManager.getInstance().requestOrderFull(
                sku.productCode,
                "",
                ConvertConstant.getRealOfferCode(offerCode),
                isFreeTrial,
                orderType,
                payType,
                object : WalletPayManager.OrderCreateCallback {
                    override fun onOrderCreatedSuccess(orderResult: OrderResult) {
                        startPayment(sku, orderResult.order.orderNumber, isFreeTrial)
                    }

                    // The progress dialog is always hidden, but a toast appears only when the
                    // network is unreachable; other failures end silently.
                    override fun onOrderCreatedFailed() {
                        hideProgress()
                        if (AppHelper.isNetworkUnreachable(activity)) {
                            ToastUtils.showLong(R.string.network_error_title)
                        }
                    }
                }
            )
        }

        private fun hideProgress() {
            if (progressDialog?.isShowing == true) {
                progressDialog?.dismiss()
                progressDialog = null
            }
        }

        /**
         * Picks Alipay recurring or one-off Alipay from the SKU, and a free trial overrides both
         * with FREE_WITH_ALIPAY_SIGN. The branch in onPayInfoSuccess follows the pay type the
         * server returns on the order, not this request.
         */
        private fun startPayment(sku: SkuDetail, orderNumber: String, isFreeTrial: Boolean) {
            val payType: Int
            if (sku.recurring) {
                payType = PayType.ALIPAY_APP_RECURRING.payType()
            } else {
                payType = PayType.ALIPAY_APP_SCANNER.payType()
            }
            val finalPayType = if (isFreeTrial) PayType.FREE_WITH_ALIPAY_SIGN.payType() else payType

            WalletPayManager.getInstance().placeThirdPartyOrder(
                orderNumber,
                finalPayType,
                offerCode,
                object : WalletPayManager.PayInfoCallback {
                    override fun onPayInfoSuccess(orderWithPayInfo: OrderWithPayInfo) {
                        // For the WeChat contract type the progress dialog stays up while the
                        // contract flow opens; every other type hides it here.
                        if (orderWithPayInfo.order.payType != PayType.WXPAY_PAY_WITH_WXAPY_APP_SIGN) {
                            hideProgress()
                        }
                        when (orderWithPayInfo.order.payType) {
                            PayType.WXPAY_APP_SCANNER, PayType.WXPAY_APP_RECURRING -> {
                                val wxPayInfo = Gson().fromJson(orderWithPayInfo.payInfo, PayInfo::class.java)
                                WalletPayManager.getInstance().payByWechat(activity, wxPayInfo)
                            }

                            PayType.WXPAY_PAY_WITH_WXAPY_APP_SIGN -> {
                                try {
                                    WalletPayManager.getInstance().openWechatContract(activity, JSONObject(orderWithPayInfo.payInfo))
                                } catch (e: JSONException) {
                                    e.printStackTrace()
                                }
                            }

                            PayType.ALIPAY_APP_SCANNER -> {
                                try {
                                    WalletPayManager.getInstance().payByAlipay(activity, JSONObject(orderWithPayInfo.payInfo))
                                } catch (e: JSONException) {
                                    e.printStackTrace()
                                }
                            }

                            PayType.ALIPAY_APP_RECURRING, PayType.FREE_WITH_ALIPAY_SIGN -> {
                                try {
                                    WalletPayManager.getInstance().payByAlipayQr(activity, JSONObject(orderWithPayInfo.payInfo))
                                } catch (e: JSONException) {
                                    e.printStackTrace()
                                }
                            }

                            else -> {}
                        }
                    }

                    override fun onPayInfoFailed() {
                        hideProgress()
                        if (AppHelper.isNetworkUnreachable(activity)) {
                            ToastUtils.showLong(R.string.network_error_title)
                        }
                    }
                })
        }

        /**
         * Always shows the success screen. With a null order it stops there, skipping analytics,
         * the balance and user refresh, the watermark reset and closing the activity.
         */
        override fun onPayed(order: Order?) {
            setStatus(STATUS_SUCCESS)
            hideProgress()
            UpgradeSuccessActivity.start(activity, true)
            if (order == null) {
                return
            }
            selectedSku?.let {
                Tracker.trackEvent("payment_student", "purchase_success_${skuTrackName(it)}", offerCode)
            }
            if (LogForest.isLoggable(3, null)) {
                LogForest.log(3, null, null, "GarreVikConnector pay onPayed")
            }

            WalletManager.getInstance().fetchBalance()
            // On success this turns off the watermark preference, refetches the scanner user, and
            // sets local saving to seven days before the screen closes.
            MagicPref.setBoolean(activity, "WATER_MARK_SWITCH", false)
            ScannerUserManager.getInstance().fetchScannerUser(true)
            MagicPresenter.getInstance(activity.application).updateLocalSaveDaysToSeven()
            activity.finish()
        }

        override fun onFailed(message: String?) {
            if (LogForest.isLoggable(6, null)) {
                LogForest.log(6, null, null, "GarreVikConnector pay onFailed")
            }
            setStatus(STATUS_FAILED)
            hideProgress()
            // When code2Toast returns true, its toast replaces the failure screen.
            if (message.code2Toast()) {
                return
            }
            UpgradeFailedActivity.start(activity, true)
        }

        override fun onCancel() {
            if (LogForest.isLoggable(3, null)) {
                LogForest.log(3, null, null, "GarreVikConnector pay onCancel")
            }
            setStatus(STATUS_CANCEL)
            hideProgress()
        }

        /**
         * Polls the order status up to maxRetry times at one-second intervals. Example: with
         * maxRetry 3, queries run at counts 0, 1 and 2; the next call sees 3, hides progress and
         * resets the count. Unlike setStatus, this leaves retryCount as it is, so the count builds
         * up across calls.
         */
        override fun reTry() {
            if (LogForest.isLoggable(3, null)) {
                LogForest.log(3, null, null, "GarreVikConnector pay reTry")
            }
            status = STATUS_UNKNOWN
            handler.removeCallbacksAndMessages(null)
            if (retryCount >= WalletPayManager.getInstance().maxRetry) {
                hideProgress()
                retryCount = 0
            } else {
                handler.postDelayed(object : Runnable {
                    override fun run() {
                        WalletPayManager.getInstance().queryOrder(offerCode)
                        // The count rises only after the query actually runs. A reTry that comes
                        // before then cancels the pending post without counting it.
                        retryCount++
                    }
                }, 1000)
            }
        }

        override fun createItemDecoration(): RecyclerView.ItemDecoration {
            return object : RecyclerView.ItemDecoration() {
                /**
                 * Adds a 10 dp left gap before every item except the first, so the list has gaps
                 * only between items.
                 */
                override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                    if (parent.getChildAdapterPosition(view) != 0) {
                        outRect.left = AppHelper.dpToPx(10f)
                    }
                }
            }
        }

        override fun createAdapter(): RecyclerView.Adapter<*> = skuAdapter

        /**
         * Kept from shrinking because the bus finds it by annotation. Each PayRetryEvent restarts
         * the whole purchase through refresh.
         */
        @Keep
        @RxBusSubscribe(sticky = true)
        fun retryEvent(event: PayRetryEvent) {
            refresh()
        }

        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            if (LogForest.isLoggable(3, null)) {
                LogForest.log(3, null, null, "GarreVikConnector onActivityResult")
            }
            // On result code 0 for request 1006, it waits one second, then resets the retry count,
            // refetches the user without force and queries the order. Every other result just
            // hides progress.
            if (resultCode == 0 && requestCode == 1006) {
                handler.postDelayed({
                    retryCount = 0
                    ScannerUserManager.getInstance().fetchScannerUser(false)
                    WalletPayManager.getInstance().queryOrder(offerCode)
                }, 1000)
            } else {
                hideProgress()
            }
        }
    }
}
