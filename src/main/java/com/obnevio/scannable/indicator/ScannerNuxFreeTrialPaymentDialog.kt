/*
 * Shows a bottom-anchored dialog offering a free-trial subscription, with a purchase button that
 * always requests Alipay and a close button. onCreate inflates the layout, registers with RxBus,
 * stretches the window to full width, and then runs initViews before updatePrices; that order
 * matters because updatePrices reads the views and the locale flag that initViews sets. The price
 * text first comes from the constructor's SKU or from fixed fallbacks. A sticky MemberSkuResponse
 * event can later redraw it with the first free-trial SKU. dismiss unregisters from the bus, so
 * events stop once the dialog closes.
 */
package com.obnevio.scannable.indicator

import android.app.Activity
import android.app.AlertDialog
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.Keep
import androidx.core.content.ContextCompat

import com.evernote.Evernote
import com.evernote.client.tracker.Tracker
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.scannable.R
import com.obnevio.scanner.model.MemberSkuResponse
import com.obnevio.scanner.model.PaymentWay
import com.obnevio.scanner.model.SkuDetail
import app.logging.LogForest
import com.obnevio.rxbus.RxBus
import scannable.access.ScannerActions
import pricing.PriceTier

import java.text.DecimalFormat

class ScannerNuxFreeTrialPaymentDialog(
        private val activity: Activity,
        private val skuDetail: SkuDetail?,
        private val listener: UpgradeClickListener) : AlertDialog(activity, R.style.BottomViewDialog) {

    private lateinit var selectPayType: String
    private val priceFormat = DecimalFormat("#0.00")
    private var isChineseLocale = false

    /**
     * Each call returns a new span instance, so the Chinese and English agreement titles get
     * separate click handlers. A tap logs a tracker event and opens the auto-renewal terms.
     */
    private fun createAutoRenewSpan() = object : ClickableSpan() {
        override fun onClick(view: View) {
            Tracker.event("payment", "click_auto_renew_clause", "auto_renew_clause")
            ScannerActions.openAutoRenewalTerms(activity)
        }
    }

    /**
     * Searches the protocol string for both the Chinese and the English agreement title, then
     * makes whichever is present clickable and coloured. A title that is absent gives -1, and one
     * found at index 0 gives 0; the > 0 checks leave both plain.
     */
    private fun setupAgreementText() {

        val spannableString = SpannableStringBuilder()
        // 页面文案
        spannableString.append(activity.getString(R.string.payment_protocol))

        // 自动续费协议的显示和跳转
        val agreement = "《自动续费协议》"
        val indexStartAgreement1 = spannableString.indexOf(agreement)
        // for recurring subscribe
        val agreement2 = "Auto-Renewal Terms"
        val indexStartAgreement2 = spannableString.indexOf(agreement2)

        val colorSpan = ForegroundColorSpan(ContextCompat.getColor(activity.applicationContext, R.color.payment_agreement_link))
        if (indexStartAgreement1 > 0) {
            val spanAgreement1 = createAutoRenewSpan()
            spannableString.setSpan(spanAgreement1, indexStartAgreement1, indexStartAgreement1 + agreement.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannableString.setSpan(colorSpan, indexStartAgreement1, indexStartAgreement1 + agreement.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        if (indexStartAgreement2 > 0) {
            val spanAgreement2 = createAutoRenewSpan()
            spannableString.setSpan(spanAgreement2, indexStartAgreement2, indexStartAgreement2 + agreement2.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannableString.setSpan(colorSpan, indexStartAgreement2, indexStartAgreement2 + agreement2.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }


        // 设置内容到TextView
        findViewById<TextView>(R.id.free_trial_payment_recurring_desc)?.text = spannableString
        // 设置监听事件才能生效
        findViewById<TextView>(R.id.free_trial_payment_recurring_desc)?.movementMethod = LinkMovementMethod.getInstance()
        // LinkMovementMethod, set just above, lets the ClickableSpan receive taps. The transparent
        // highlight keeps a tinted background from showing behind the tapped link.
        findViewById<TextView>(R.id.free_trial_payment_recurring_desc)?.highlightColor = activity.resources.getColor(R.color.transparent)
    }

    private fun initViews() {
        // This flag is read from the application configuration's language. updatePrices uses it to
        // choose the argument order for the free-trial format string.
        isChineseLocale = (Evernote.getAppContext().getResources().getConfiguration().locale.language == "zh")
        selectPayType = activity.getString(R.string.yx_alipay_payment_way)

        // The payment method is fixed to ALI_PAY here. selectPayType does not affect which way is
        // passed to the listener.
        findViewById<TextView>(R.id.purchase_btn)?.setOnClickListener {
            Tracker.event("payment", "click_upgrade", "upgrade_now")
            listener.clickUpgrade(PaymentWay.ALI_PAY)
        }
        findViewById<ImageView>(R.id.free_trial_payment_close)?.setOnClickListener {
            Tracker.event("payment", "click_close", "upgrade_now")
            dismiss()
        }
        setupAgreementText()
        // The channel flag picks the larger 15sp black_a style for both description lines. Every
        // other channel gets 14sp black_9.
        if (ScannerActions.isHuaweiChannel) {
            findViewById<TextView>(R.id.free_trial_payment_days_desc)?.textSize = 15F
            findViewById<TextView>(R.id.free_trial_payment_days_desc)?.setTextColor(activity.getResources().getColor(R.color.black_a))
            findViewById<TextView>(R.id.free_trial_payment_quota_desc)?.textSize = 15F
            findViewById<TextView>(R.id.free_trial_payment_quota_desc)?.setTextColor(activity.getResources().getColor(R.color.black_a))
        } else {
            findViewById<TextView>(R.id.free_trial_payment_days_desc)?.textSize = 14F
            findViewById<TextView>(R.id.free_trial_payment_days_desc)?.setTextColor(activity.getResources().getColor(R.color.black_9))
            findViewById<TextView>(R.id.free_trial_payment_quota_desc)?.textSize = 14F
            findViewById<TextView>(R.id.free_trial_payment_quota_desc)?.setTextColor(activity.getResources().getColor(R.color.black_9))
        }
    }

    /**
     * A null SKU shows fixed values: ¥0.00, a 3-day trial at price 0, and a yearly price taken
     * from the PriceTier that the raise-price flag selects, truncated to an int. For example, a
     * tier price of 98.5 would show as "¥98".
     */
    private fun updatePrices(skuDetail: SkuDetail?) {
        if (skuDetail == null) {
            val price = "¥${priceFormat.format(0.0)}"
            findViewById<TextView>(R.id.payment_quota)?.text = price
            if (isChineseLocale)findViewById<TextView>(R.id.free_trial_payment_days_desc)?.text = String.format(activity.getString(R.string.scanner_new_payment_free_trial),0.0.toInt(),3)
            else findViewById<TextView>(R.id.free_trial_payment_days_desc)?.text = String.format(activity.getString(R.string.scanner_new_payment_free_trial),3,0.0.toInt())
            val priceYear = (if (ScannerSkuManager.getInstance().isRaisePrice()) PriceTier.RAISE_PRICE.price else PriceTier.NORMAL_PRICE.price).toInt()
            findViewById<TextView>(R.id.free_trial_payment_quota_desc)?.text = String.format(
                    activity.getString(R.string.scanner_new_payment_pay_desc),
                    "¥$priceYear",
                    activity.getString(R.string.detail_pay_per_year)
            )
            findViewById<TextView>(R.id.free_trial_payment_quota_desc).visibility = View.VISIBLE
            return
        }

        // a free trial costs nothing up front
        val price = if (skuDetail.freeTrail && skuDetail.freeTrailDays > 0)
            0.0
        else skuDetail.realPrice.alipay

        // "#0.00" always prints two decimals and at least one integer digit, so 0.0 becomes "0.00"
        // and 12.5 becomes "12.50".
        val priceStr = "¥${priceFormat.format(price)}"
        findViewById<TextView>(R.id.payment_quota)?.text = priceStr
        // The Chinese format string takes the price first and the days second, while other locales
        // take them in the reverse order. toInt truncates the price, so 12.9 shows as 12.
        if (isChineseLocale)findViewById<TextView>(R.id.free_trial_payment_days_desc)?.text = String.format(activity.getString(R.string.scanner_new_payment_free_trial),price.toInt(), skuDetail.freeTrailDays )
        else findViewById<TextView>(R.id.free_trial_payment_days_desc)?.text = String.format(activity.getString(R.string.scanner_new_payment_free_trial), skuDetail.freeTrailDays, price.toInt())
        findViewById<TextView>(R.id.free_trial_payment_quota_desc)?.text = String.format(
                activity.getString(R.string.scanner_new_payment_pay_desc),
                "¥${skuDetail.price.toInt()}",
                activity.getString(R.string.detail_pay_per_year)
        )
        // The yearly-price line appears only for recurring SKUs. The null branch above always
        // shows it.
        findViewById<TextView>(R.id.free_trial_payment_quota_desc).visibility = if (skuDetail.recurring) View.VISIBLE else View.GONE
    }

    /**
     * Unregistering here balances the register call in onCreate. Without it, later sku events
     * would keep reaching a closed dialog.
     */
    override fun dismiss() {
        RxBus.getDefault().unregister(this)
        super.dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.scannable_free_trial_payment_dialog)
        // Registration comes after setContentView, so any event delivered to receiveSkuResponse
        // can find the views.
        RxBus.getDefault().register(this)
        window?.apply {
            setGravity(Gravity.BOTTOM)
            attributes.apply {
                width = ViewGroup.LayoutParams.MATCH_PARENT
                height = ViewGroup.LayoutParams.WRAP_CONTENT
            }.let { attributes = it }
        }
        // Both flags together stop outside taps and the back key from closing the dialog. Only the
        // close button dismisses it.
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        initViews()

        // The constructor's SKU is drawn first. A sticky response can replace it through
        // receiveSkuResponse.
        updatePrices(skuDetail)
        Tracker.event("payment", "show", "upgrade_now")
    }

    @RxBusSubscribe(sticky = true)
    @Keep
    fun receiveSkuResponse(event: MemberSkuResponse?) {
        if (LogForest.isLoggable(4, null)) {
            LogForest.log(4, null, null, "receive memberSkuResponse")
        }
        // Takes the first SKU that has a trial with a positive day count. A null event, a null
        // list or no match returns early and leaves the current prices shown.
        val skuDetail = event?.skuDetails?.find { it.freeTrail && it.freeTrailDays > 0 } ?: return
        updatePrices(skuDetail)
    }

    companion object
}
