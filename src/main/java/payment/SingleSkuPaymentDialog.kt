/*
 * Shows a bottom-anchored, non-cancelable free-trial purchase sheet for one SKU that offers only
 * ALI_PAY. onCreate computes free-trial eligibility first. Next, initViews records the locale and
 * builds the agreement text, and then bindPrices fills the amounts, so bindPrices sees both
 * hasFreeTrial and isChinese. The agreement sentence carries clickable auto-renewal clause titles
 * that open the terms page. Show, purchase, close and clause taps are each reported to Tracker
 * with extraMap.
 */
package payment

import scannable.access.ScannerActions
import android.app.Activity
import android.app.AlertDialog
import android.graphics.Color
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
import androidx.core.content.ContextCompat
import com.evernote.Evernote
import com.evernote.client.tracker.Tracker
import com.obnevio.scannable.R
import com.obnevio.scannable.indicator.UpgradeClickListener
import com.obnevio.scanner.model.PaymentWay
import com.obnevio.scanner.model.SkuDetail
import freetrial.FreeTrialGate
import java.text.DecimalFormat

class SingleSkuPaymentDialog constructor(
    private val activity: Activity,
    private val skuDetail: SkuDetail,
    private val listener: UpgradeClickListener,
    private val offerCode: String?,
    private val extraMap: HashMap<String, String>?,
    private val newPayment: Boolean
) : AlertDialog(activity, R.style.ALG_Brand_Theme_AppCompat_Dialog_Alert) {

    private var hasFreeTrial: Boolean = false
    private lateinit var payType: String
    private val priceFormat = DecimalFormat("#0.00")
    /**
     * True only when the app context's locale language is "zh"; it decides the argument order in
     * bindPrices.
     */
    private var isChinese = false

    private fun bindPrices() {
        // Zero during a free trial, otherwise realPrice.alipay. The trial sentence below uses
        // price.toInt(), which drops the decimals, so 19.9 shows "¥19.90" on top but 19 in the
        // sentence.
        val price = if (hasFreeTrial) 0.0 else skuDetail.realPrice.alipay
        val realPrice = priceFormat.format(price)

        val prefix = "¥"
        findViewById<TextView>(R.id.payment_quota)?.text = "$prefix$realPrice"

        // The Chinese text names the price before the trial days, other languages the other way round.
        if (isChinese) {
            findViewById<TextView>(R.id.free_trial_payment_days_desc)?.text =
                String.format(
                    activity.getString(R.string.scanner_new_payment_free_trial),
                    price.toInt(),
                    skuDetail.freeTrailDays
                )
        } else {
            findViewById<TextView>(R.id.free_trial_payment_days_desc)?.text =
                String.format(
                    activity.getString(R.string.scanner_new_payment_free_trial),
                    skuDetail.freeTrailDays,
                    price.toInt()
                )
        }

        // Uses skuDetail.price truncated to whole units, so 19.9 reads "¥19", and always names
        // alipay as the method; this line is shown only for recurring SKUs.
        findViewById<TextView>(R.id.free_trial_payment_quota_desc)?.text =
            String.format(
                activity.getString(R.string.scanner_new_payment_pay_desc),
                "$prefix${skuDetail.price.toInt()}",
                activity.getString(R.string.alipay)
            )

        findViewById<TextView>(R.id.free_trial_payment_quota_desc).visibility =
            if (skuDetail.recurring) View.VISIBLE else View.GONE
    }

    /**
     * Returns a fresh span on each call, so each clause range gets its own click handler; a tap
     * logs the event and then opens the auto-renewal terms.
     */
    private fun createAutoRenewSpan(): ClickableSpan {
        return object : ClickableSpan() {
            override fun onClick(widget: View) {
                Tracker.trackEventWithParams(
                    "payment",
                    "click_auto_renew_clause",
                    "auto_renew_clause",
                    null,
                    extraMap
                )
                ScannerActions.openAutoRenewalTerms(activity)
            }
        }
    }

    /**
     * Marks the Chinese and English clause titles inside the localized sentence. indexOf returns
     * -1 when a title is absent, so that title's branch is skipped and the text stays plain.
     */
    private fun setupAgreementText() {
        val agreementText = activity.getString(R.string.free_trial_payment_recurring_desc)
        val builder = SpannableStringBuilder()
        builder.append(agreementText)
        val clause1Start = builder.indexOf("《自动续费协议》")
        val clause2Start = builder.indexOf("Auto-Renewal Terms")
        val colorSpan = ForegroundColorSpan(
            ContextCompat.getColor(
                activity.applicationContext,
                R.color.ale_theme_color_primary
            )
        )

        if (clause1Start > 0) {
            // The range runs from the title's start to start plus its length, and the exclusive
            // flags keep text inserted at either edge outside the link.
            builder.setSpan(
                createAutoRenewSpan(),
                clause1Start,
                clause1Start + "《自动续费协议》".length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            builder.setSpan(colorSpan, clause1Start, clause1Start + "《自动续费协议》".length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        if (clause2Start > 0) {
            builder.setSpan(
                createAutoRenewSpan(),
                clause2Start,
                clause2Start + "Auto-Renewal Terms".length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            builder.setSpan(colorSpan, clause2Start, clause2Start + "Auto-Renewal Terms".length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        findViewById<TextView>(R.id.free_trial_payment_recurring_desc)?.text = builder
        // Without LinkMovementMethod, the TextView would not route taps to the ClickableSpan, and
        // the clause would not open the terms.
        findViewById<TextView>(R.id.free_trial_payment_recurring_desc)?.movementMethod = LinkMovementMethod.getInstance()
    }

    private fun initViews() {
        // Compares only the language code, so any Chinese region variant, for example zh-CN or
        // zh-TW, counts as Chinese.
        isChinese = Evernote.getAppContext().resources.configuration.locale.language == "zh"
        payType = activity.getString(R.string.yx_alipay_payment_way)
        findViewById<TextView>(R.id.purchase_btn)?.setOnClickListener { onUpgradeClick(it) }
        findViewById<ImageView>(R.id.free_trial_payment_close)?.setOnClickListener { onCloseClick(it) }
        setupAgreementText()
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
        // Always ALI_PAY, because this sheet offers no method choice.
        listener.clickUpgrade(PaymentWay.ALI_PAY)
    }

    private fun onCloseClick(@Suppress("UNUSED_PARAMETER") view: View) {
        Tracker.trackEventWithParams(
            "payment",
            "click_close",
            "upgrade_now",
            null,
            extraMap
        )
        this@SingleSkuPaymentDialog.dismiss()
    }

    override fun dismiss() {
        super.dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.single_sku_free_trial_payment_dialog)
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
        // Back presses and outside taps are ignored, so the close button's dismiss is the way out.
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        payType = activity.getString(R.string.yx_alipay_payment_way)
        initViews()
        bindPrices()
        Tracker.trackEventWithParams(
            "payment",
            "show",
            "upgrade_now",
            null,
            extraMap
        )
    }

    companion object
}
