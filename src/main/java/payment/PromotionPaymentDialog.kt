/*
 * Shows a bottom-anchored, non-cancelable purchase sheet for one SKU, with an optional coupon and
 * a choice of two payment radio buttons. onCreate works in a fixed order: it decides free-trial
 * eligibility, sets the default pay type, wires the views and then fills the prices. That order
 * matters because initViews reads hasFreeTrial and updatePrices reads selectPayType. Each radio
 * change rewrites selectPayType and re-runs updatePrices. The purchase button passes the checked
 * PaymentWay to the UpgradeClickListener, and show, purchase and close are each reported to
 * Tracker with extraMap.
 */
package payment

import android.app.Activity
import android.app.AlertDialog
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.evernote.client.tracker.Tracker
import com.obnevio.scannable.R
import com.obnevio.scannable.indicator.UpgradeClickListener
import com.obnevio.scanner.model.PaymentWay
import com.obnevio.scanner.model.PromotionInfo
import com.obnevio.scanner.model.SkuDetail
import freetrial.FreeTrialGate
import java.text.DecimalFormat

class PromotionPaymentDialog constructor(
    private val activity: Activity,
    private val skuDetail: SkuDetail,
    private val nextSkuDetail: SkuDetail? = null,
    private val promotionInfo: PromotionInfo? = null,
    private val listener: UpgradeClickListener,
    private val offerCode: String?,
    private val extraMap: HashMap<String, String>? = hashMapOf(),
    private val newPayment: Boolean = false
) : AlertDialog(activity, R.style.ALG_Brand_Theme_AppCompat_Dialog_Alert) {

    /**
     * Set once in onCreate from FreeTrialGate; when true, the amount shown is 0 and the
     * payment_cb_wechat option is hidden.
     */
    private var hasFreeTrial: Boolean = false
    /**
     * Label of the chosen method that goes into the renewal text; it must be assigned before
     * updatePrices runs, or the lateinit read throws.
     */
    private lateinit var selectPayType: String
    /**
     * Always two decimals and at least one integer digit: 0.5 becomes "0.50" and 25 becomes
     * "25.00".
     */
    private val priceFormat = DecimalFormat("#0.00")

    /**
     * Amount due now is realPrice.alipay minus the coupon, or zero in a free trial. For example,
     * 30.0 with a 5.0 coupon shows "¥25.00", and a null promotionInfo subtracts nothing.
     */
    private fun updatePrices() {
        val money = if (hasFreeTrial) {
            0.0
        } else {
            skuDetail.realPrice.alipay - (promotionInfo?.couponPrice ?: 0.0)
        }
        val prefix = "¥"
        findViewById<TextView>(R.id.payment_quota).text = "$prefix${priceFormat.format(money)}"
        // Multi-month recurring plans renew at the price of the following SKU.
        val payText = if (SubscriptionChecker.isMonthlyRecurring(skuDetail)) {
            if (nextSkuDetail != null) {
                priceFormat.format(nextSkuDetail.price)
            } else {
                priceFormat.format(skuDetail.price)
            }
        } else {
            priceFormat.format(skuDetail.price)
        }
        // Fills the template with the renewal date, the renewal price and selectPayType; the line
        // is shown only for recurring SKUs.
        findViewById<TextView>(R.id.payment_quota_desc).text = String.format(
            activity.getString(R.string.scanner_payment_pay_descrption),
            skuDetail.renewalDate,
            "$prefix$payText",
            selectPayType
        )
        if (skuDetail.recurring) {
            findViewById<TextView>(R.id.payment_quota_desc).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.payment_quota_desc).visibility = View.GONE
        }
    }

    private fun initViews() {
        // Fires only on later check changes; the first text comes from the updatePrices call in
        // onCreate.
        findViewById<RadioGroup>(R.id.payment_layout).setOnCheckedChangeListener { group, checkedId ->
            onPaymentChecked(group, checkedId)
        }
        // Starts visible, then any one of three cases hides it: a free trial, that exact product
        // code, or a recurring monthly SKU with productValue above 1.
        findViewById<RadioButton>(R.id.payment_cb_wechat)?.visibility = View.VISIBLE
        if (hasFreeTrial) {
            findViewById<RadioButton>(R.id.payment_cb_wechat)?.visibility = View.GONE
        }
        if (skuDetail.productCode == "SCANNER_VIP_1year_RE_425192212210") {
            findViewById<RadioButton>(R.id.payment_cb_wechat)?.visibility = View.GONE
        }

        if (SubscriptionChecker.isMonthlyRecurring(skuDetail)) {
            findViewById<RadioButton>(R.id.payment_cb_wechat)?.visibility = View.GONE
        }

        findViewById<TextView>(R.id.purchase_btn).setOnClickListener { onUpgradeClick(it) }
        findViewById<ImageView>(R.id.payment_close).setOnClickListener { onCloseClick(it) }
    }

    /**
     * Any id other than payment_cb_wechat, including -1 when the group is cleared, falls back to
     * the other method's label.
     */
    private fun onPaymentChecked(group: RadioGroup?, checkedId: Int) {
        selectPayType =
            if (checkedId == R.id.payment_cb_wechat) activity.getString(R.string.yx_wechat_payment_way) else activity.getString(
                R.string.yx_alipay_payment_way
            )
        updatePrices()
    }

    private fun onUpgradeClick(
        @Suppress(
            "UNUSED_PARAMETER"
        ) view: View
    ) {
        Tracker.trackEventWithParams(
            "payment",
            "click_upgrade",
            "upgrade_now",
            null,
            extraMap
        )
        // The PaymentWay comes from the button's checked state at click time, not from
        // selectPayType.
        listener.clickUpgrade(if (isWechatSelected()) PaymentWay.WX_PAY else PaymentWay.ALI_PAY)
    }

    private fun onCloseClick(@Suppress("UNUSED_PARAMETER") view: View) {
        Tracker.trackEventWithParams(
            "payment",
            "click_close",
            "upgrade_now",
            null,
            extraMap
        )
        this@PromotionPaymentDialog.dismiss()
    }

    /**
     * Returns false when the payment_cb_wechat view is not found, so the purchase falls back to
     * ALI_PAY.
     */
    fun isWechatSelected(): Boolean {
        return findViewById<RadioButton>(R.id.payment_cb_wechat)?.isChecked ?: false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.promotion_single_sku_payment_dialog)
        window?.let {
            it.setGravity(Gravity.BOTTOM)
            val layoutParams = it.attributes
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            it.attributes = layoutParams
            it.statusBarColor = Color.TRANSPARENT
        }
        hasFreeTrial = FreeTrialGate.isFreeTrialEligible(
            offerCode,
            skuDetail.freeTrail,
            skuDetail.freeTrailDays
        )
        // Back presses and outside taps are ignored, so closing goes through onCloseClick.
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        // Default label matches ALI_PAY, which is the choice used while payment_cb_wechat is
        // unchecked.
        selectPayType = activity.getString(R.string.yx_alipay_payment_way)
        initViews()
        updatePrices()
        Tracker.trackEventWithParams(
            "payment",
            "show",
            "upgrade_now",
            null,
            extraMap
        )
    }
}
