/*
 * Shows payment SKUs in a RecyclerView list, one card per SkuDetail, and tracks which card the
 * user has picked. Each bind looks up the row's configured texts by product code in the
 * remote-config SkuInfo. It then fills the card through one of three paths: a free-trial layout,
 * an annual layout (recurring with an optional coupon, or one-time through bindAnnualPlan) or a
 * monthly layout through bindMonthlyPlan. The bonus label is shared by bindRecommendTip,
 * bindDiscountTip and bindCouponTip, so within a path the last call decides what it shows. A click
 * stores the row as selectedDetail, rebinds all rows to move the highlight, then notifies the
 * listener.
 */
package com.obnevio.scanner

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.scanner.model.PromotionInfo
import com.obnevio.scanner.model.SkuDetail
import com.obnevio.scanner.model.SkuInfo
import com.obnevio.scanner.model.SkuInfoBean
import com.obnevio.scanner.model.TERM
import com.obnevio.scanner.paymentNewV2.SkuInfoTypeToken
import com.google.gson.Gson
import config.ConfigManager
import freetrial.FreeTrialGate
import java.math.BigDecimal
import java.text.DecimalFormat

class SkuAdapter() : RecyclerView.Adapter<SkuAdapter.ViewHolder>() {

    /**
     * Gets the tapped row after the list has been refreshed; outside code can set it only through
     * setOnItemClickListener.
     */
    var listener: OnSkuSelectedListener? = null
        private set

    private lateinit var context: Context
    /**
     * Rows in display order; a bind position indexes straight into this list, and setData swaps in
     * the caller's list rather than a copy.
     */
    private lateinit var details: ArrayList<SkuDetail>
    /**
     * Holds two lists of per-product texts keyed by productCode; raiseMode picks which list a bind
     * searches.
     */
    private lateinit var skuInfo: SkuInfo
    /**
     * The pattern "#0.00" always gives two decimals and at least one integer digit, so 0.5 becomes
     * "0.50" and 12 becomes "12.00".
     */
    private lateinit var priceFormat: DecimalFormat

    private var trialEnabled: Boolean = false // 是否允许试用

    private var useChinese = false // 是否优先使用中文
    private var raiseMode = false // 是否使用 raise 的 sku 配置
    /**
     * One-shot flag: onBindViewHolder clears it the first time position 0 is bound.
     */
    private var animateFirstItem = false // 是否开启第一个sku_item的展示动画
    private var promotionEnabled: Boolean = false // 是否有优惠券
    private var compactCoupon: Boolean = false // 优惠券只展示一行
    /**
     * A coupon counts for a row only when promotionEnabled is set, this is non-null and its
     * productCodes contain the row's code; every bind path repeats that three-part check.
     */
    private var promotion: PromotionInfo? = null // 优惠券信息
    /**
     * Compared with == against each bound row; while it is null, no card is highlighted.
     */
    private var selectedDetail: SkuDetail? = null

    /**
     * Sets up what binding needs: the context, an empty list, the SKU texts of the remote config
     * (none when it is absent or unreadable) and the price format. Chinese texts are preferred on
     * a Chinese locale.
     */
    constructor(context: Context) : this() {
        this.context = context
        details = ArrayList()
        skuInfo = SkuInfo()
        priceFormat = DecimalFormat("#0.00")
        // If Gson throws, skuInfo keeps the empty SkuInfo set above, and the locale check is
        // skipped as well, so useChinese stays false.
        runCatching {
            val configValue = ConfigManager.getInstance().getValue("android_scanner_payment_sku_info", "")
            if (configValue.isNotEmpty()) {
                skuInfo = Gson().fromJson(configValue, SkuInfoTypeToken().type)
            }
            useChinese = context.resources.configuration.locale.language == "zh"
        }
    }

    fun setOnItemClickListener(listener: OnSkuSelectedListener) {
        this.listener = listener
    }

    /**
     * Replaces the rows and redraws the list.
     */
    fun setData(details: ArrayList<SkuDetail>) {
        this.details = details
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_payment_sku, parent, false)
        return ViewHolder(view)
    }

    /**
     * Every visible view is reset on each bind, because holders are recycled and would otherwise
     * keep another row's texts and visibility.
     */
    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        // 第一次展示sku列表，第一个item展示动画
        if (position == 0 && animateFirstItem) {
            // The flag is cleared before the animation starts, so later rebinds of position 0
            // (after a click or a scroll) don't play it again.
            animateFirstItem = false
            playRevealAnimation(viewHolder.itemView)
        }
        val skuInfoBean: SkuInfoBean?
        val skuDetail: SkuDetail = details[position]

        // find returns the first matching entry, or null when the config has no entry for this
        // product; the bind helpers treat null as "use the generic recommend label".
        val skuInfoBeanList = if (raiseMode) skuInfo.raiseScannerPaymentSkuInfo else skuInfo.scannerPaymentSkuInfo
        skuInfoBean = skuInfoBeanList.find { it.productCode == skuDetail.productCode }
        // The click handler captures this row's detail and bean, so it has to be set again on each
        // bind of a recycled holder.
        viewHolder.container.setOnClickListener { onItemClicked(this, skuDetail, skuInfoBean, it) }

        updateSelection(selectedDetail == skuDetail, viewHolder)

        when {
            // Trial is tested first, so a trial-eligible SKU shows the trial texts whatever its
            // term is.
            trialEnabled && FreeTrialGate.hasFreeTrialDays(skuDetail.freeTrail, skuDetail.freeTrailDays) -> {
                // 展示试用信息
                viewHolder.productNameView.text = context.getString(R.string.pay_trial_days, skuDetail.freeTrailDays.toString())
                viewHolder.priceTotalView.text = context.getString(R.string.pay_days_after_trial)
                viewHolder.priceMonthView.text = context.getString(R.string.pay_trial_then_cny_per_year, formatRealPrice(skuDetail.realPrice.alipay))
                viewHolder.priceMonthView.visibility = View.VISIBLE
                viewHolder.priceDurationView.visibility = View.GONE
                bindRecommendTip(skuDetail, skuInfoBean, viewHolder)
            }
            skuDetail.term == TERM.ANNUALLY.term -> {
                // 年付包月展示
                if (skuDetail.recurring) {
                    val promotionInfo = promotion
                    var realPrice = skuDetail.realPrice.alipay // 实付价格
                    // 设置优惠券，改变实付价格
                    if (promotionEnabled && promotionInfo != null && skuDetail.productCode in promotionInfo.productCodes) {
                        realPrice -= promotionInfo.couponPrice
                    }
                    // Monthly figure spreads realPrice over productValue years: 100.0 / (1 * 12) =
                    // 8.333, shown as "8.33".
                    viewHolder.productNameView.text = context.getString(R.string.pay_is_cny_per_month, formatRealPrice(realPrice / (skuDetail.productValue * 12)))
                    viewHolder.priceTotalView.text = context.getString(R.string.pay_days_after_trial)
                    viewHolder.priceMonthView.text = context.getString(R.string.pay_is_cny_per_year, formatRealPrice(realPrice))
                    viewHolder.priceMonthView.visibility = View.VISIBLE
                    // 设置原价，表示活动减价
                    if (realPrice == skuDetail.price) {
                        viewHolder.priceDurationView.visibility = View.GONE
                    } else {
                        viewHolder.priceDurationView.paintFlags = viewHolder.priceDurationView.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                        viewHolder.priceDurationView.text = context.getString(R.string.pay_is_cny_per_year, formatRealPrice(skuDetail.price))
                        viewHolder.priceDurationView.visibility = View.VISIBLE
                    }
                    // In full mode bindDiscountTip runs after bindRecommendTip, so it can replace
                    // an empty recommend label with a price-difference text.
                    if (!compactCoupon) {
                        // 展示推荐信息
                        bindRecommendTip(skuDetail, skuInfoBean, viewHolder)
                        // 展示优惠信息
                        bindDiscountTip(skuDetail, skuInfoBean, viewHolder)
                    } else {
                        // Compact mode always hides the original-price row and uses the bonus
                        // label for either the coupon or the generic recommend text.
                        viewHolder.priceDurationView.visibility = View.GONE
                        if (promotionEnabled && promotionInfo != null && skuDetail.productCode in promotionInfo.productCodes) {
                            bindCouponTip(viewHolder, promotionInfo)
                        } else {
                            viewHolder.bonus.visibility = if (skuDetail.defaultSelected) View.VISIBLE else View.INVISIBLE
                            viewHolder.bonus.text = context.getString(R.string.pay_recommend)
                        }
                    }
                    // Runs last, so any row whose shown price equals its list price ends with the
                    // bonus hidden, even if a tip was set above.
                    if (realPrice == skuDetail.price) {
                        viewHolder.bonus.visibility = View.INVISIBLE
                    }
                } else {
                    // Annual rows that do not renew are shown as a one-time payment.
                    bindAnnualPlan(viewHolder, skuDetail, skuInfoBean)
                }
            }
            skuDetail.term == TERM.MONTHLY.term -> {
                // 月付包月展示
                bindMonthlyPlan(viewHolder, skuDetail, skuInfoBean)
            }
        }
    }

    override fun getItemCount(): Int {
        return details.size
    }

    fun formatRealPrice(realPrice: Double): String {
        return priceFormat.format(realPrice)
    }

    // 整数价格不带小数部分
    private fun formatAmount(price: Double): String {
        // Whole values drop their decimals: 20.0 gives "20", while 19.5 gives "19.50".
        val intPrice = price.toInt()
        if (intPrice.toDouble().compareTo(price) == 0) {
            return intPrice.toString()
        }
        return priceFormat.format(price)
    }

    private fun formatMonthlyPrice(priceAsMonthlyAmount: String): String {
        // BigDecimal parses the string and throws NumberFormatException if the text is not
        // numeric; e.g. "8.333" is shown as "8.33".
        val monthPrice = BigDecimal(priceAsMonthlyAmount).toDouble()
        return priceFormat.format(monthPrice)
    }

    // 以月为单位，展示月付
    private fun bindMonthlyPlan(holder: ViewHolder, detail: SkuDetail, bean: SkuInfoBean?) {
        // Multi-month plans show the per-month amount, the month count and, when decrementPrice is
        // positive, a one-time payment line.
        if (detail.productValue > 1) {
            holder.productNameView.text = context.getString(R.string.pay_is_cny_per_month, formatMonthlyPrice(detail.priceAsMonthlyAmount))
            holder.priceTotalView.text = context.getString(R.string.pay_is_cny_per_x_months, detail.productValue)
            if (detail.decrementPrice > 0) {
                holder.priceMonthView.text = context.getString(R.string.pay_is_cny_one_time_payment, formatRealPrice(detail.decrementPrice))
                holder.priceMonthView.visibility = View.VISIBLE
            } else {
                holder.priceMonthView.visibility = View.GONE
            }
            holder.priceDurationView.visibility = View.GONE
            bindRecommendTip(detail, bean, holder)
        } else {
            // Single-month plans show the alipay price per month; recurring and one-off plans
            // differ only in the secondary text.
            if (detail.recurring) {
                holder.productNameView.text = context.getString(R.string.pay_is_cny_per_month, formatRealPrice(detail.realPrice.alipay))
                holder.priceTotalView.text = context.getString(R.string.pay_days_auto_cycle)
                holder.priceMonthView.visibility = View.GONE
                holder.priceDurationView.visibility = View.GONE
                bindRecommendTip(detail, bean, holder)
            } else {
                holder.productNameView.text = context.getString(R.string.pay_is_cny_per_month, formatRealPrice(detail.realPrice.alipay))
                holder.priceTotalView.text = context.getString(R.string.pay_is_cny_per_x_months, detail.productValue)
                holder.priceMonthView.visibility = View.GONE
                holder.priceDurationView.visibility = View.GONE
                bindRecommendTip(detail, bean, holder)
            }
        }
    }

    // 以年为单位，展示年付一次性
    private fun bindAnnualPlan(holder: ViewHolder, detail: SkuDetail, bean: SkuInfoBean?) {
        holder.productNameView.text = context.getString(R.string.pay_is_cny_per_month, formatMonthlyPrice(detail.priceAsMonthlyAmount))
        // The month count is years times 12, e.g. productValue 2 gives 24.
        holder.priceTotalView.text = context.getString(R.string.pay_is_cny_per_x_months_annual, detail.productValue * 12)
        if (detail.decrementPrice > 0) {
            holder.priceMonthView.text = context.getString(R.string.pay_is_cny_one_time_payment, formatRealPrice(detail.decrementPrice))
        } else {
            holder.priceMonthView.text = context.getString(R.string.pay_is_cny_per_year, formatRealPrice(detail.realPrice.alipay))
        }
        holder.priceMonthView.visibility = View.VISIBLE
        holder.priceDurationView.visibility = View.GONE
        bindRecommendTip(detail, bean, holder)
    }

    private fun bindCouponTip(holder: ViewHolder, info: PromotionInfo) {
        holder.bonus.visibility = View.VISIBLE
        // 只展示优惠券的价格
        if (compactCoupon) {
            holder.bonus.text = context.getString(R.string.pay_used_coupon_w_short, formatAmount(info.couponPrice))
        } else {
            holder.bonus.text = context.getString(R.string.pay_used_coupon, formatAmount(info.couponPrice))
        }
    }

    // 展示推荐
    private fun bindRecommendTip(detail: SkuDetail, bean: SkuInfoBean?, holder: ViewHolder) {
        val promotionInfo = promotion
        // 如果设置了优惠券，直接显示优惠券信息
        if (promotionEnabled && promotionInfo != null && detail.productCode in promotionInfo.productCodes) {
            bindCouponTip(holder, promotionInfo)
        } else {
            if (bean != null) {
                if (bean.showRecommendTip) {
                    // Picks the localized text from recommendContent; a null recommendContent or
                    // an empty text hides the label.
                    val bonusText = bean.recommendContent?.let { if (useChinese) it.zn else it.en }
                    if (bonusText.isNullOrEmpty()) {
                        holder.bonus.visibility = View.INVISIBLE
                    } else {
                        holder.bonus.visibility = View.VISIBLE
                        holder.bonus.text = bonusText
                    }
                } else {
                    holder.bonus.visibility = View.INVISIBLE
                }
            } else {
                // With no config entry, the generic recommend label appears only on the
                // default-selected SKU.
                holder.bonus.visibility = if (detail.defaultSelected) View.VISIBLE else View.INVISIBLE
                holder.bonus.text = context.getString(R.string.pay_recommend)
            }
        }
    }

    // 展示优惠信息
    private fun bindDiscountTip(detail: SkuDetail, bean: SkuInfoBean?, holder: ViewHolder) {
        val promotionInfo = promotion
        // Coupon rows get the coupon text, the same as in bindRecommendTip.
        if (promotionEnabled && promotionInfo != null && detail.productCode in promotionInfo.productCodes) {
            bindCouponTip(holder, promotionInfo)
        } else {
            if (bean != null) {
                if (bean.showRecommendTip) {
                    val bonusText = bean.recommendContent?.let { if (useChinese) it.zn else it.en }
                    if (bonusText.isNullOrEmpty()) {
                        // Used only when the config enables the tip but gives no text; e.g. price
                        // 198.0 and alipay 148.0 give "50". toInt truncates, so 49.9 shows as 49,
                        // and when diff is 0 or less the label stays as bindRecommendTip left it.
                        val diff = detail.price - detail.realPrice.alipay
                        if (diff > 0) {
                            holder.bonus.text = context.getString(R.string.pay_discount_money, diff.toInt().toString())
                            holder.bonus.visibility = View.VISIBLE
                        }
                    }
                }
            }
        }
    }

    // 选中标记
    private fun updateSelection(selected: Boolean, holder: ViewHolder) {
        // Background, name color and check icon all follow the same flag, so a recycled card never
        // mixes selected and normal styles.
        holder.container.setBackgroundResource(if (selected) R.drawable.bg_pay_enable else R.drawable.bg_pay_normal)
        holder.productNameView.setTextColor(Color.parseColor(if (selected) "#ff26a7c7" else "#ff343543"))
        holder.selectedIcon.visibility = if (selected) View.VISIBLE else View.GONE
    }

    private fun onItemClicked(adapter: SkuAdapter, skuDetail: SkuDetail, skuInfoBean: SkuInfoBean?, v: View) {
        // The selection is stored and every row is rebound before the listener runs, so the
        // highlight has moved before the callback is made.
        adapter.selectedDetail = skuDetail
        // refresh
        adapter.notifyDataSetChanged()
        adapter.listener?.onSkuSelected(skuDetail, skuInfoBean)
    }

    private fun playRevealAnimation(view: View) {
        // Posting waits until the view has been laid out, so view.width holds the measured width
        // rather than 0.
        view.post { startRevealAnimation(view) }
    }

    private fun startRevealAnimation(view: View) {
        // Grows the layout width from 0 to the measured width, while the scale animators below
        // grow the view in both directions.
        val slideAnimator = ValueAnimator.ofInt(0, view.width).apply {
            addUpdateListener { updateRevealWidth(view, it) }
        }
        val xAnimator = ObjectAnimator.ofFloat(view, "scaleX", 0F, 1F)
        val yAnimator = ObjectAnimator.ofFloat(view, "scaleY", 0F, 1F)
        // A pivot at the left edge makes the horizontal scale expand from the left side.
        view.pivotX = 0F
        AnimatorSet().apply {
            duration = 500
            interpolator = DecelerateInterpolator()
            playTogether(slideAnimator, xAnimator, yAnimator)
            start()
        }
    }

    private fun updateRevealWidth(view: View, animation: ValueAnimator) {
        val params = view.layoutParams
        // ofInt produces Int values; going through toString and toInt turns the untyped
        // animatedValue back into an Int.
        params.width = animation.animatedValue.toString().toInt()
        view.layoutParams = params
    }

    /**
     * Looks up each child view once per holder, so binds don't repeat findViewById.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val container: RelativeLayout = itemView.findViewById(R.id.bg_container)
        val bonus: TextView = itemView.findViewById(R.id.bonus)
        val productNameView: TextView = itemView.findViewById(R.id.sku_product_name)
        val priceTotalView: TextView = itemView.findViewById(R.id.sku_price_total)
        val priceDurationView = itemView.findViewById<TextView>(R.id.sku_price_duration)
        val priceMonthView: TextView = itemView.findViewById(R.id.sku_price_month)
        val selectedIcon: ImageView = itemView.findViewById(R.id.item_selected_icon)
    }

    /**
     * skuInfoBean is null when the remote config has no entry for the SKU's product code.
     */
    interface OnSkuSelectedListener {
        fun onSkuSelected(skuDetail: SkuDetail, skuInfoBean: SkuInfoBean?)
    }
}
