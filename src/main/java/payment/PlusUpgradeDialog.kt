/*
 * Bottom dialog for buying the yearly Plus plan. It shows the price from the Plus model, offers
 * WeChat or Alipay, and passes the chosen PaymentWay to a PlusUpgradeListener. Its layout, steps
 * and tracked events match OfferUpgradeDialog, but it takes no offer code. In onCreate,
 * setContentView must come first so findViewById finds the views, and selectPayType must be set
 * before refreshPriceInfo reads it.
 */
package payment

import android.app.Activity
import android.app.AlertDialog
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.evernote.client.tracker.Tracker
import com.obnevio.scannable.R
import com.obnevio.scanner.discount.Plus
import com.obnevio.scanner.model.PaymentWay
import java.text.DecimalFormat

class PlusUpgradeDialog(
    private val activity: Activity,
    private val plus: Plus,
    private val listener: PlusUpgradeListener
) : AlertDialog(activity, R.style.AlertDialog) {
    /**
     * The pattern #0.00 keeps at least one integer digit and exactly two decimals, so 5 prints as
     * 5.00 and 0.5 as 0.50.
     */
    private val priceFormat = DecimalFormat("#0.00")
    private lateinit var selectPayType: String

    interface PlusUpgradeListener {
        fun clickUpgrade(payType: PaymentWay)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_upgrade_dialog)

        // window is nullable; the bottom gravity and full width apply only when it exists.
        window?.let {
            it.setGravity(Gravity.BOTTOM)
            val lp = it.attributes.apply {
                width = WindowManager.LayoutParams.MATCH_PARENT
                height = WindowManager.LayoutParams.WRAP_CONTENT
            }
            it.attributes = lp
        }

        setCanceledOnTouchOutside(false)
        setCancelable(false)
        // Alipay is the starting label, the same one the else branch of onPayTypeChanged gives.
        selectPayType = activity.getString(R.string.yx_alipay_payment_way)
        bindListeners()
        refreshPriceInfo()

        Tracker.trackEvent(
            "payment",
            "show",
            "upgrade_now"
        )
    }

    private fun refreshPriceInfo() {
        // Example: a realPrice.alipay of 2500 becomes 25.0 and then ¥25.00. The year SKU's
        // renewalDate, price and selectPayType fill the description format in that order.
        val real = plus.recurring?.yearSku?.realPrice?.alipay?.toDouble()?.div(100) ?: 0.0
        findViewById<TextView>(R.id.payment_quota).text = "¥${priceFormat.format(real)}"
        findViewById<TextView>(R.id.payment_quota_desc).text = String.format(
            activity.getString(R.string.scanner_payment_pay_descrption),
            plus.recurring?.yearSku?.renewalDate,
            plus.recurring?.yearSku?.price.toString(),
            selectPayType
        )
        if (plus.recurring?.yearSku?.isRecurring == true) {
            findViewById<TextView>(R.id.payment_quota_desc).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.payment_quota_desc).visibility = View.GONE
        }
    }

    private fun bindListeners() {
        findViewById<RadioGroup>(R.id.payment_layout).setOnCheckedChangeListener { group, checkedId ->
            onPayTypeChanged(group, checkedId)
        }
        // The WeChat option is forced visible, whatever the layout sets.
        findViewById<RadioButton>(R.id.payment_cb_wechat).visibility = View.VISIBLE
        findViewById<TextView>(R.id.purchase_btn).setOnClickListener { onPurchaseClicked(it) }
        findViewById<ImageView>(R.id.payment_close).setOnClickListener { onCloseClicked(it) }
    }

    private fun onPayTypeChanged(group: RadioGroup, checkedId: Int) {
        // Any id other than the WeChat button maps to Alipay. The text is then rebuilt so the
        // pay-method name stays current.
        selectPayType = when (checkedId) {
            R.id.payment_cb_wechat -> activity.getString(R.string.yx_wechat_payment_way)
            else -> activity.getString(R.string.yx_alipay_payment_way)
        }
        refreshPriceInfo()
    }

    private fun onPurchaseClicked(view: View) {
        Tracker.trackEvent(
            "payment",
            "click_upgrade",
            "upgrade_now"
        )
        // The PaymentWay comes from the WeChat button's checked state at click time, not from
        // selectPayType.
        listener.clickUpgrade(if (isWechatSelected()) PaymentWay.WX_PAY else PaymentWay.ALI_PAY)
    }

    private fun onCloseClicked(view: View) {
        Tracker.trackEvent(
            "payment",
            "click_close",
            "upgrade_now"
        )
        dismiss()
    }

    fun isWechatSelected(): Boolean {
        return findViewById<RadioButton>(R.id.payment_cb_wechat)?.isChecked ?: false
    }
}
