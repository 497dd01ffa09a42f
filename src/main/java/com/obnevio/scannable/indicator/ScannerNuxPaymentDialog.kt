/*
 * Shows a bottom-anchored payment dialog with a price, a renewal description, an Alipay-only
 * purchase button and a close button. onCreate inflates the layout, registers with RxBus, sizes
 * the window, and then wires the views before drawing prices. The price comes from the
 * constructor's SKU or from fallbacks, and a sticky MemberSkuResponse can redraw it with the first
 * free-trial SKU. dismiss unregisters from the bus.
 */
package com.obnevio.scannable.indicator

import android.app.Activity
import android.app.AlertDialog
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView

import androidx.annotation.Keep

import com.evernote.client.tracker.Tracker
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.scannable.R
import com.obnevio.scanner.model.MemberSkuResponse
import com.obnevio.scanner.model.PaymentWay
import com.obnevio.scanner.model.SkuDetail
import app.logging.LogForest
import com.obnevio.rxbus.RxBus
import pricing.PriceTier

import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class ScannerNuxPaymentDialog(
        private val activity: Activity,
        private val skuDetail: SkuDetail?,
        private val listener: UpgradeClickListener) : AlertDialog(activity, R.style.BottomViewDialog) {

    private lateinit var selectPayType: String
    private val priceFormat = DecimalFormat("#0.00")

    private fun initViews() {
        selectPayType = activity.getString(R.string.yx_alipay_payment_way)

        // Only the Alipay path is offered, so the WeChat radio button is hidden. The purchase
        // click below always passes ALI_PAY.
        findViewById<RadioButton>(R.id.payment_cb_wechat).visibility = View.GONE
        findViewById<TextView>(R.id.purchase_btn).setOnClickListener {
            Tracker.event("payment", "click_upgrade", "upgrade_now")
            listener.clickUpgrade(PaymentWay.ALI_PAY)
        }
        findViewById<ImageView>(R.id.payment_close).setOnClickListener {
            Tracker.event("payment", "click_close", "upgrade_now")
            dismiss()
        }
    }

    private fun updatePrices(skuDetail: SkuDetail?) {
        if (skuDetail == null) {
            val price = "¥${priceFormat.format(0.0)}"
            findViewById<TextView>(R.id.payment_quota).text = price
            // The fallback due date is today plus three days, in a year-month-day pattern with
            // Chinese unit characters.
            val calendar = Calendar.getInstance(Locale.getDefault()).apply { add(Calendar.DATE, 3) }
            val dueDate = SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault()).format(calendar.time)
            // Unlike the free-trial dialog, this keeps the tier price's decimals and formats it
            // with priceFormat, so 98.5 shows as "¥98.50".
            val priceYear = if (ScannerSkuManager.getInstance().isRaisePrice()) PriceTier.RAISE_PRICE.price else PriceTier.NORMAL_PRICE.price
            findViewById<TextView>(R.id.payment_quota_desc).text = String.format(
                    activity.getString(R.string.scanner_payment_pay_descrption),
                    dueDate,
                    "¥${priceFormat.format(priceYear)}",
                    selectPayType
            )
            findViewById<TextView>(R.id.payment_quota_desc).visibility = View.VISIBLE
            return
        }

        // a free trial costs nothing up front
        val price = if (skuDetail.freeTrail && skuDetail.freeTrailDays > 0)
            0.0
        else skuDetail.realPrice.alipay
        val priceStr = "¥${priceFormat.format(price)}"
        findViewById<TextView>(R.id.payment_quota).text = priceStr
        // The description is filled with the SKU's own renewalDate string, its full price to two
        // decimals, and the pay-way label set in initViews.
        findViewById<TextView>(R.id.payment_quota_desc).text = String.format(
                activity.getString(R.string.scanner_payment_pay_descrption),
                skuDetail.renewalDate,
                "¥${priceFormat.format(skuDetail.price)}",
                selectPayType
        )
        // The renewal description stays visible only for recurring SKUs.
        findViewById<TextView>(R.id.payment_quota_desc).visibility = if (skuDetail.recurring) View.VISIBLE else View.GONE
    }

    /**
     * Balances the register call in onCreate so bus events stop after close.
     */
    override fun dismiss() {
        RxBus.getDefault().unregister(this)
        super.dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.scannable_payment_dialog)
        RxBus.getDefault().register(this)
        window?.apply {
            setGravity(Gravity.BOTTOM)
            attributes.apply {
                width = ViewGroup.LayoutParams.MATCH_PARENT
                height = ViewGroup.LayoutParams.WRAP_CONTENT
            }.let { attributes = it }
        }
        // The dialog cannot be cancelled by an outside touch or the back key. Only the close
        // button ends it.
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        initViews()

        updatePrices(skuDetail)
        Tracker.event("payment", "show", "upgrade_now")
    }

    @RxBusSubscribe(sticky = true)
    @Keep
    fun receiveSkuResponse(event: MemberSkuResponse?) {
        if (LogForest.isLoggable(4, null)) {
            LogForest.log(4, null, null, "receive memberSkuResponse")
        }
        // A null event, a null list or no SKU with a positive-length trial leaves the prices
        // already drawn unchanged.
        val skuDetail = event?.skuDetails?.find { it.freeTrail && it.freeTrailDays > 0 } ?: return
        updatePrices(skuDetail)
    }
}
