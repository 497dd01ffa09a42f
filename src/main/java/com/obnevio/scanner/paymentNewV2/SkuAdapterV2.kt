/*
 * Binds a RecyclerView list of subscription SKUs as selectable price cards, choosing each card's
 * layout from its free-trial state, term and recurring flag. setDataList stores the SKUs and the
 * purchase context (free-trial mode, existing yearly subscription, promotion, raise mode), makes
 * sure one item is default-selected and reports it to the listener. onBindViewHolder then looks up
 * a matching SkuInfoBean in the remote-config SkuInfo parsed in init. It hands off to the monthly,
 * annual or free-trial layouts and to the tag and bottom-line helpers. Selection lives in
 * selectedSku and changes through clicks or selectSku, both of which notify the listener.
 * moveSkuToTop sets couponApplied and arms a one-shot width animation for position 0, so coupon
 * prices appear on the next bind.
 */
package com.obnevio.scanner.paymentNewV2

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Paint
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evernote.Evernote
import com.evernote.R
import com.google.gson.Gson
import com.obnevio.scannable.indicator.ScannerSkuManager
import com.obnevio.scanner.model.EnZn
import com.obnevio.scanner.model.MemberSkuResponse
import com.obnevio.scanner.model.PromotionInfo
import com.obnevio.scanner.model.SkuDetail
import com.obnevio.scanner.model.SkuInfo
import com.obnevio.scanner.model.SkuInfoBean
import com.obnevio.scanner.model.TERM
import config.ConfigManager
import freetrial.FreeTrialGate
import app.logging.LogForest
import app.ui.setTextColorRes
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat

class SkuAdapterV2(private val context: Context) :
    RecyclerView.Adapter<SkuAdapterV2.ViewHolder>() {
    /**
     * Shared by formatRealPrice, formatPrice and formatMonthlyPrice; it always prints two
     * decimals, so 3.5 becomes 3.50, and init switches it from the default HALF_EVEN to HALF_UP
     * rounding.
     */
    private val priceFormat = DecimalFormat("#0.00")

    /**
     * Items currently shown: replaced only by setDataList, reordered by moveSkuToTop, and its size
     * is the item count.
     */
    var skuList: ArrayList<SkuDetail> = ArrayList()
        private set
    /**
     * Set from the response's originalSkuDetails in setDataList without the free-trial filter, and
     * readable by callers.
     */
    var originalSkuList: ArrayList<SkuDetail> = ArrayList()
        private set

    /**
     * Compared by equality with each bound item to choose the selected style; it stays null until
     * setDataList finds a default or a click or selectSku sets it.
     */
    private var selectedSku: SkuDetail? = null
    /**
     * Remote-config card settings; it stays an empty SkuInfo when the config value is empty or
     * parsing throws.
     */
    private var skuInfo: SkuInfo = SkuInfo()
    /**
     * Chooses the zn or en variant of each EnZn text; it defaults to true, so Chinese text is used
     * if the locale lookup in init throws.
     */
    private var isChinese = true
    /**
     * Taken from noPaymentMember; it enables the free-trial card layout, and setDataList keeps
     * trial SKUs in the list only when it is set.
     */
    private var freeTrialMode: Boolean = false
    /**
     * When true, coupon tags use skuadapter_tips_4, and recurring annual cards skip the recommend
     * and discount helpers.
     */
    private var hasRecurringYear: Boolean = false
    /**
     * Set only by moveSkuToTop and never cleared; every coupon price path also needs promotionInfo
     * to list the item's productCode.
     */
    var couponApplied = false
        private set
    private var promotionInfo: PromotionInfo? = null
    /**
     * Selects raiseScannerPaymentSkuInfo instead of scannerPaymentSkuInfo for bean lookups; it is
     * set from noCycleRenewMember.
     */
    private var raiseMode: Boolean = false
    /**
     * One-shot flag, consumed by the next bind of position 0.
     */
    private var animateFirstItem: Boolean = false

    /**
     * Priority: if the JSON is malformed or the config or resources are unavailable, the failure
     * is only logged at DEBUG and the defaults above stay in place.
     */
    init {
        runCatching {
            priceFormat.roundingMode = RoundingMode.HALF_UP
            val configValue = ConfigManager.getInstance()
                .getValue("android_scanner_payment_sku_info", "")
            if (!TextUtils.isEmpty(configValue)) {
                // SkuInfoTypeToken supplies the generic Type that Gson needs to build a SkuInfo.
                skuInfo = Gson().fromJson(configValue, SkuInfoTypeToken().type)
            }
            isChinese = Evernote.getAppContext().resources.configuration
                .locale.language == "zh"
        }.onFailure {
            if (LogForest.isLoggable(Log.DEBUG, null)) {
                LogForest.log(Log.DEBUG, null, null, "SkuAdapter init error: $it")
            }
        }
    }

    /**
     * Redraws every card, not just the two positions that selectSku updates, so both the old and
     * the new selection are restyled.
     */
    private fun onItemClick(
        adapter: SkuAdapterV2,
        skuDetail: SkuDetail,
        bean: SkuInfoBean?,
        view: View
    ) {
        adapter.selectedSku = skuDetail
        adapter.notifyDataSetChanged()
        adapter.listener?.onSkuSelected(skuDetail, bean)
    }

    /**
     * 标签展示优惠券（优先）或推荐语
     */
    private fun bindRecommendTip(
        detail: SkuDetail,
        bean: SkuInfoBean?,
        holder: ViewHolder
    ) {
        // Copied to a local so the null check smart-casts; the mutable property itself cannot be
        // smart-cast.
        val coupon = promotionInfo
        // Once moveSkuToTop has run, a coupon tag takes the place of any recommend text for the
        // products the coupon covers.
        if (couponApplied && coupon != null && coupon.productCodes.contains(detail.productCode)) {
            showCouponPrice(holder, coupon)
            return
        }

        // Tags are hidden with INVISIBLE, not GONE, so the tag keeps its layout space whether it
        // shows or not.
        if (bean != null) {
            if (bean.showRecommendTip) {
                val recommend = if (isChinese) {
                    bean.recommendContent?.zn
                } else {
                    bean.recommendContent?.en
                }
                if (recommend.isNullOrEmpty()) {
                    // 没有推荐语，不展示标签
                    holder.bonus.visibility = View.INVISIBLE
                } else {
                    // 有推荐语就展示推荐语
                    holder.bonus.visibility = View.VISIBLE
                    holder.bonus.text = recommend
                }
            } else {
                // 配置为不展示推荐语
                holder.bonus.visibility = View.INVISIBLE
            }
        } else {
            // 没有配置数据：默认选中的才展示标签
            holder.bonus.visibility = if (detail.defaultSelected) {
                View.VISIBLE
            } else {
                View.INVISIBLE
            }
            holder.bonus.text = context.getString(R.string.skuadapter_tips_1)
        }
    }

    /**
     * 底部推荐语：优先展示配置的推荐语，否则展示优惠金额
     */
    private fun bindBottomRecommend(
        holder: ViewHolder,
        detail: SkuDetail,
        bean: SkuInfoBean?
    ) {
        // While ScannerSkuManager reports a free trial or discount, the recurring variant of the
        // bottom text is used.
        val bottomRecommend: EnZn? = if (ScannerSkuManager.getInstance().hasFreeTrialOrDiscount()) {
            bean?.recurringBottomRecommendContent
        } else {
            bean?.bottomRecommendContent
        }
        val text = if (isChinese) {
            bottomRecommend?.zn
        } else {
            bottomRecommend?.en
        }
        // Configured text wins; the computed saving below is used only as a fallback.
        if (!text.isNullOrEmpty()) {
            holder.bottomRecommend.visibility = View.VISIBLE
            holder.bottomRecommend.text = text
            return
        }

        // Stays null, which hides the line, unless one of the two hard-coded product codes yields
        // a saving.
        var bottomTip: Double? = null

        // Saving is the list price minus the coupon-adjusted real price; e.g. price 298, realPrice
        // 238 and coupon 20 give 298 - 218 = 80.
        if (detail.productCode == "SCANNER_VIP_1year_RE_425192212210") {
            // 普通续费 年
            var price = detail.realPrice.alipay
            val coupon = promotionInfo
            if (couponApplied && coupon != null && coupon.productCodes.contains(detail.productCode)) {
                price -= coupon.couponPrice
            }
            // Exact Double comparison: any difference at all produces a bottom tip.
            if (price != detail.price) {
                bottomTip = detail.price - price
            }
        } else if (detail.productCode == "SCANNER_VIP_RE_715131203202") {
            // 普通续费 月
            if (detail.decrementPrice > 0) {
                bottomTip = detail.decrementPrice
            }
        }

        if (bottomTip != null) {
            holder.bottomRecommend.visibility = View.VISIBLE
            // formatPrice drops decimals from whole numbers, so a saving of 80.0 prints as 80 and
            // 7.5 prints as 7.50.
            holder.bottomRecommend.text = context.getString(
                R.string.skuadapter_price_6, formatPrice(bottomTip)
            )
        } else {
            holder.bottomRecommend.visibility = View.GONE
        }
    }

    /**
     * Must run on every bind, because recycled holders keep the previous item's background and
     * colors.
     */
    private fun updateSelectionStyle(selected: Boolean, holder: ViewHolder) {
        if (selected) {
            holder.bgContainer.setBackgroundResource(R.drawable.shape_sku_selected_v2)
            holder.priceTotal.setTextColorRes(R.color.text_fff)
            holder.priceSymbol.setTextColorRes(R.color.text_sku_top_2)
            holder.productName.setTextColorRes(R.color.text_sku_top_2)
            holder.perMonth.setTextColorRes(R.color.text_sku_top_2)
            holder.priceMonth.setTextColorRes(R.color.text_sku_top_2)
            holder.priceDuration.setTextColorRes(R.color.text_sku_top_2)
        } else {
            holder.bgContainer.setBackgroundResource(R.drawable.shape_sku_unselected_v2)
            holder.priceTotal.setTextColorRes(R.color.text_292929)
            holder.priceSymbol.setTextColorRes(R.color.text_7a7a7a)
            holder.productName.setTextColorRes(R.color.text_7a7a7a)
            holder.perMonth.setTextColorRes(R.color.text_7a7a7a)
            holder.priceMonth.setTextColorRes(R.color.text_292929)
            holder.priceDuration.setTextColorRes(R.color.text_292929)
        }
    }

    /**
     * Both strings take the coupon amount; the choice depends only on whether a recurring yearly
     * subscription already exists.
     */
    private fun showCouponPrice(holder: ViewHolder, coupon: PromotionInfo) {
        holder.bonus.visibility = View.VISIBLE
        if (hasRecurringYear) {
            holder.bonus.text = context.getString(R.string.skuadapter_tips_4, formatPrice(coupon.couponPrice))
        } else {
            holder.bonus.text = context.getString(R.string.skuadapter_tips_3, formatPrice(coupon.couponPrice))
        }
    }

    /**
     * 折扣展示
     */
    private fun bindDiscountTip(
        detail: SkuDetail,
        bean: SkuInfoBean?,
        holder: ViewHolder
    ) {
        // Same coupon check as in bindRecommendTip, so calling both helpers leaves the coupon tag
        // untouched.
        val coupon = promotionInfo
        if (couponApplied && coupon != null && coupon.productCodes.contains(detail.productCode)) {
            showCouponPrice(holder, coupon)
            return
        }

        if (bean == null) {
            return
        }

        if (bean.showRecommendTip) {
            val recommend = if (isChinese) {
                bean.recommendContent?.zn
            } else {
                bean.recommendContent?.en
            }

            // Acts only when the recommend text is empty, where bindRecommendTip has just hidden
            // the tag; e.g. price 298 and realPrice 238 show a discount of 60, with any fraction
            // cut off by toInt.
            if (recommend.isNullOrEmpty()) {
                // 没有推荐语但有折扣时，展示折扣数字
                val discount = detail.price - detail.realPrice.alipay
                if (discount > 0) {
                    holder.bonus.text =
                        context.getString(R.string.skuadapter_tips_2, discount.toInt().toString())
                    holder.bonus.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * post defers the animation until after layout; before layout the view's width is still 0, and
     * the card would expand to nothing.
     */
    private fun startWidthAnimation(targetView: View) {
        targetView.post {
            runExpandAnimation(targetView)
        }
    }

    /**
     * Width grows from 0 to the measured width while both scales grow from 0 to 1, all in 500 ms
     * with deceleration; pivotX 0 makes the scale grow out of the left edge.
     */
    private fun runExpandAnimation(targetView: View) {
        val startWidth = 0
        val endWidth = targetView.width

        val expandAnimation = ValueAnimator.ofInt(startWidth, endWidth).apply {
            addUpdateListener {
                updateAnimatedWidth(targetView, it)
            }
        }

        val fadeAnimator = ObjectAnimator.ofFloat(targetView, "scaleX", 0f, 1f)
        val fadeAnimator2 = ObjectAnimator.ofFloat(targetView, "scaleY", 0f, 1f)
        targetView.pivotX = 0f

        AnimatorSet().apply {
            duration = 500
            interpolator = DecelerateInterpolator()
            playTogether(expandAnimation, fadeAnimator, fadeAnimator2)
            start()
        }
    }

    /**
     * Reassigning layoutParams requests a relayout, so each frame's width takes effect; after the
     * last frame the view keeps an explicit pixel width equal to its measured width.
     */
    private fun updateAnimatedWidth(targetView: View, animation: ValueAnimator) {
        val layoutParams = targetView.layoutParams

        // ValueAnimator.ofInt produces Int values, so this cast holds.
        val animatedValue = animation.animatedValue as Int
        layoutParams.width = animatedValue

        targetView.layoutParams = layoutParams
    }

    /**
     * Multi-month items show a per-month price with the list price struck through when discounted.
     * A single month shows its real price, and the label depends on whether it is recurring.
     */
    private fun bindMonthlyItem(
        holder: ViewHolder,
        detail: SkuDetail,
        bean: SkuInfoBean?
    ) {
        holder.priceSymbol.visibility = View.VISIBLE
        holder.perMonth.visibility = View.GONE
        holder.productName.textSize = 24f
        if (detail.productValue > 1) {
            // 多个月
            holder.priceTotal.text = context.getString(
                R.string.skuadapter_price_7,
                detail.productValue
            )

            if (detail.decrementPrice > 0) {
                // 优惠
                holder.perMonth.visibility = View.VISIBLE
                // Per-month figure: e.g. realPrice 90 over productValue 3 gives 30.00;
                // productValue is above 1 in this branch, so it cannot divide by zero.
                holder.productName.text =
                    formatRealPrice(detail.realPrice.alipay / detail.productValue)
                holder.priceMonth.visibility = View.GONE
                holder.priceDuration.text = context.getString(
                    R.string.skuadapter_price_3, formatRealPrice(detail.price)
                )
                holder.priceDuration.visibility = View.VISIBLE
                // OR-ing in the flag keeps the other paint flags and draws the original price
                // crossed out.
                holder.priceDuration.paintFlags =
                    holder.priceDuration.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            } else {
                // 无优惠
                holder.productName.text = formatRealPrice(detail.realPrice.alipay)
                holder.priceMonth.visibility = View.GONE
                holder.priceDuration.visibility = View.GONE
            }

            bindRecommendTip(detail, bean, holder)
        } else {
            // 单个月
            // 可能是包月
            if (detail.recurring) {
                holder.productName.text = formatRealPrice(detail.realPrice.alipay)
                holder.priceTotal.text = context.getString(R.string.skuadapter_price_8)
                holder.priceMonth.visibility = View.GONE
                holder.priceDuration.visibility = View.GONE

                bindRecommendTip(detail, bean, holder)
            } else {
                holder.productName.text = formatRealPrice(detail.realPrice.alipay)
                holder.priceTotal.text = context.getString(
                    R.string.skuadapter_price_7, detail.productValue
                )
                holder.priceMonth.visibility = View.GONE
                holder.priceDuration.visibility = View.GONE

                bindRecommendTip(detail, bean, holder)
            }
        }
    }

    /**
     * Non-recurring annual items: the main number is the server's per-month string, and priceTotal
     * shows productValue * 12 months (2 years gives 24). priceMonth shows either the saving or the
     * total.
     */
    private fun bindAnnualItem(
        holder: ViewHolder,
        detail: SkuDetail,
        bean: SkuInfoBean?
    ) {
        holder.priceSymbol.visibility = View.VISIBLE
        holder.perMonth.visibility = View.VISIBLE
        holder.productName.textSize = 24f
        // BigDecimal parses the string, so a non-numeric priceAsMonthlyAmount throws
        // NumberFormatException out of the bind.
        holder.productName.text = formatMonthlyPrice(detail.priceAsMonthlyAmount)
        holder.priceTotal.text = context.getString(
            R.string.skuadapter_price_2, detail.productValue * 12
        )
        // 有优惠时展示优惠金额，否则展示总价
        if (detail.decrementPrice > 0) {
            holder.priceMonth.text = context.getString(
                R.string.skuadapter_price_6, formatRealPrice(detail.decrementPrice)
            )
        } else {
            holder.priceMonth.text = context.getString(
                R.string.skuadapter_price_3, formatRealPrice(detail.realPrice.alipay)
            )
        }
        holder.priceMonth.visibility = View.VISIBLE
        holder.priceDuration.visibility = View.GONE

        bindRecommendTip(detail, bean, holder)
    }

    /**
     * Branch order matters: the free-trial layout, used only in freeTrialMode, overrides the term
     * layouts. An item whose term is neither annual nor monthly gets only its click listener,
     * selection style and bottom line.
     */
    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        // The flag is cleared before the animation starts, so rebinding position 0 later does not
        // replay it.
        if (position == 0 && animateFirstItem) {
            animateFirstItem = false
            startWidthAnimation(viewHolder.itemView)
        }

        val detail = skuList[position]

        val skuBeanList = if (raiseMode) {
            skuInfo.raiseScannerPaymentSkuInfo
        } else {
            skuInfo.scannerPaymentSkuInfo
        }
        // First config entry with the same productCode, or null, in which case the tag helpers
        // fall back to their defaults.
        val bean = skuBeanList?.firstOrNull { it.productCode == detail.productCode }

        // detail and bean are captured on each bind, so a recycled holder's click always refers to
        // the item it currently shows.
        viewHolder.bgContainer.setOnClickListener {
            onItemClick(this, detail, bean, it)
        }
        updateSelectionStyle(selectedSku == detail, viewHolder)  // 动态更新选中和未选中状态

        bindBottomRecommend(viewHolder, detail, bean)

        if (freeTrialMode && FreeTrialGate.hasFreeTrialDays(
                detail.freeTrail,
                detail.freeTrailDays
            )
        ) {
            // 免费试用
            viewHolder.priceSymbol.visibility = View.GONE
            viewHolder.perMonth.visibility = View.GONE
            viewHolder.productName.textSize = 16f
            viewHolder.productName.text =
                context.getString(R.string.skuadapter_price_1, detail.freeTrailDays.toString())
            viewHolder.priceTotal.text = context.getString(R.string.skuadapter_price_10)
            viewHolder.priceMonth.text = context.getString(
                R.string.skuadapter_price_4, formatRealPrice(detail.realPrice.alipay)
            )
            viewHolder.priceMonth.visibility = View.VISIBLE
            viewHolder.priceDuration.visibility = View.GONE

            bindRecommendTip(detail, bean, viewHolder)
        } else if (detail.term == TERM.ANNUALLY.term) {
            if (detail.recurring) {
                // Same coupon-adjusted price as in bindBottomRecommend; e.g. realPrice 238, list
                // price 298, coupon 20 and one year give 218, shown as 218 / 12 = 18.17 a month
                // with 298 struck through.
                var price = detail.realPrice.alipay
                val coupon = promotionInfo
                if (couponApplied && coupon != null && coupon.productCodes.contains(detail.productCode)) {
                    price -= coupon.couponPrice
                }

                viewHolder.priceTotal.text = context.getString(R.string.skuadapter_price_10)
                // Exact Double equality; a price equal to the list price shows only the total, and
                // its tag is hidden further down.
                if (price == detail.price) {
                    // 包年，原价
                    viewHolder.priceSymbol.visibility = View.VISIBLE
                    viewHolder.perMonth.visibility = View.GONE
                    viewHolder.productName.textSize = 24f
                    viewHolder.productName.text = formatRealPrice(price)
                    viewHolder.priceMonth.visibility = View.GONE
                    viewHolder.priceDuration.visibility = View.GONE
                } else {
                    // 包年，非原价，优惠
                    viewHolder.priceSymbol.visibility = View.VISIBLE
                    viewHolder.perMonth.visibility = View.VISIBLE
                    viewHolder.productName.textSize = 24f
                    viewHolder.productName.text = formatRealPrice(price / (detail.productValue * 12))
                    viewHolder.priceMonth.text =
                        context.getString(R.string.skuadapter_price_3, formatRealPrice(price))
                    viewHolder.priceMonth.visibility = View.VISIBLE
                    viewHolder.priceDuration.paintFlags =
                        viewHolder.priceDuration.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                    viewHolder.priceDuration.text =
                        context.getString(R.string.skuadapter_price_3, formatRealPrice(detail.price))
                    viewHolder.priceDuration.visibility = View.VISIBLE
                }

                // bindDiscountTip runs after bindRecommendTip so that it can fill a tag left empty
                // with the discount.
                if (!hasRecurringYear) {
                    bindRecommendTip(detail, bean, viewHolder)
                    bindDiscountTip(detail, bean, viewHolder)
                } else {
                    // 已有包年订阅：优惠券优先，否则默认选中的才展示标签
                    if (couponApplied && coupon != null && coupon.productCodes.contains(detail.productCode)) {
                        showCouponPrice(viewHolder, coupon)
                    } else {
                        viewHolder.bonus.visibility = if (detail.defaultSelected) {
                            View.VISIBLE
                        } else {
                            View.INVISIBLE
                        }
                        viewHolder.bonus.text = context.getString(R.string.skuadapter_tips_1)
                    }
                }

                // Applied last, so a card at list price hides its tag whatever the helpers above
                // set.
                if (price == detail.price) {
                    // 如果原价就不显示
                    viewHolder.bonus.visibility = View.INVISIBLE
                }
            } else {
                bindAnnualItem(viewHolder, detail, bean)
            }
        } else if (detail.term == TERM.MONTHLY.term) {
            bindMonthlyItem(viewHolder, detail, bean)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_payment_sku_v2, parent, false))
    }

    override fun getItemCount(): Int {
        return this.skuList.size
    }

    /**
     * Always two decimals with HALF_UP, e.g. 12.0 prints as 12.00.
     */
    fun formatRealPrice(realPrice: Double): String {
        return priceFormat.format(realPrice)
    }

    /**
     * Stores the purchase context, drops free-trial SKUs unless noPaymentMember, guarantees a
     * default selection, reports it and redraws. A null or empty skuDetails keeps all earlier
     * state; an exception is logged at INFO and keeps whatever was assigned before it.
     */
    fun setDataList(
        memberSkuResponse: MemberSkuResponse,
        noPaymentMember: Boolean,
        noCycleRenewMember: Boolean
    ) {
        runCatching {
            val sku = memberSkuResponse.skuDetails
            if (sku.isNullOrEmpty()) {
                // Because runCatching is inline, this returns from setDataList itself.
                return
            }

            this.originalSkuList = memberSkuResponse.originalSkuDetails
            this.freeTrialMode = noPaymentMember
            this.hasRecurringYear = memberSkuResponse.hasRecurringYear
            this.promotionInfo = memberSkuResponse.promotionInfo
            this.raiseMode = noCycleRenewMember

            val newList = memberSkuResponse.skuDetails.filter {
                !FreeTrialGate.hasFreeTrialDays(it.freeTrail, it.freeTrailDays) ||
                    noPaymentMember
            }

            // If every SKU was filtered out, skuList keeps its previous contents.
            if (newList.isNotEmpty()) {
                val hasDefaultSku = newList.any { it.defaultSelected }

                // Changes the first SkuDetail in place, so any other holder of the response sees
                // the change.
                if (!hasDefaultSku) {
                    // 安全兜底，如果没选中的就要保证选中一个
                    newList[0].defaultSelected = true
                }

                skuList = newList as ArrayList<SkuDetail>
            }

            // Reads skuList, not newList, so after a fully filtered response the selection is
            // taken from the old list.
            val defaultSku = skuList.firstOrNull { it.defaultSelected }
            if (defaultSku != null) {
                selectedSku = defaultSku
                val skuBeanList = if (noCycleRenewMember) {
                    skuInfo.raiseScannerPaymentSkuInfo
                } else {
                    skuInfo.scannerPaymentSkuInfo
                }
                val skuInfoBean =
                    skuBeanList?.firstOrNull { it.productCode == defaultSku.productCode }
                // The listener must be assigned before setDataList, or it misses the initial
                // selection.
                listener?.onSkuSelected(defaultSku, skuInfoBean)
            }

            notifyDataSetChanged()
        }.onFailure {
            if (LogForest.isLoggable(Log.INFO, null)) {
                LogForest.log(Log.INFO, null, null, "setDataList exception :$it")
            }
        }
    }

    /**
     * Called on each selection change made by a click, by selectSku or by setDataList.
     */
    var listener: OnSkuSelectedListener? = null

    /**
     * Redraws only the old and new positions; indexOf compares with equals and returns -1 for a
     * null or absent item, which is skipped. The listener is called even when sku is not in the
     * list.
     */
    fun selectSku(sku: SkuDetail) {
        val skuBeanList = if (this.raiseMode) {
            skuInfo.raiseScannerPaymentSkuInfo
        } else {
            skuInfo.scannerPaymentSkuInfo
        }
        val skuInfoBean = skuBeanList?.firstOrNull { it.productCode == sku.productCode }
        val previousSku = selectedSku
        selectedSku = sku
        skuList.indexOf(previousSku).takeIf { it != -1 }?.let { notifyItemChanged(it) }
        skuList.indexOf(sku).takeIf { it != -1 }?.let { notifyItemChanged(it) }
        listener?.onSkuSelected(sku, skuInfoBean)
    }

    /**
     * Removes and re-inserts the item with separate notifications so RecyclerView can animate the
     * move, then enables coupon display and the first-item animation. It does nothing if sku is
     * not in skuList.
     */
    fun moveSkuToTop(sku: SkuDetail) {
        val position = skuList.indexOf(sku)
        if (position != -1) {
            skuList.removeAt(position)
            notifyItemRemoved(position)
            skuList.add(0, sku)
            notifyItemInserted(0)
            couponApplied = true
            animateFirstItem = true
        }
    }

    interface OnSkuSelectedListener {
        fun onSkuSelected(skuDetail: SkuDetail, skuInfoBean: SkuInfoBean?)
    }

    /**
     * Each subview is looked up once, when the holder is created, not on every bind.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val bgContainer: RelativeLayout = itemView.findViewById(R.id.bg_container)
        val bonus: TextView = itemView.findViewById(R.id.bonus)
        val productName: TextView = itemView.findViewById(R.id.sku_product_name)
        val priceSymbol: TextView = itemView.findViewById(R.id.sku_price_symbol)
        val perMonth: TextView = itemView.findViewById(R.id.sku_per_month)
        val priceTotal: TextView = itemView.findViewById(R.id.sku_price_total)
        val priceDuration: TextView = itemView.findViewById(R.id.sku_price_duration)
        val priceMonth: TextView = itemView.findViewById(R.id.sku_price_month)
        val bottomRecommend: TextView = itemView.findViewById(R.id.sku_bottom_recommend)
    }

    /**
     * 格式化价格：要么就是整数，要么就是小数点后两位
     */
    private fun formatPrice(price: Double): String {
        // A price counts as whole if truncating it changes nothing: 80.0 gives "80" and 7.5 gives
        // "7.50"; values outside Int range saturate on toInt and go to the formatter.
        val integerPrice = price.toInt()
        return if (integerPrice.toDouble() == price) {
            "$integerPrice"
        } else {
            priceFormat.format(price)
        }
    }

    /**
     * Parses the server string through BigDecimal to a Double, then formats it with two HALF_UP
     * decimals, so "18.5" shows as 18.50.
     */
    private fun formatMonthlyPrice(priceAsMonthlyAmount: String): String {
        val result = BigDecimal(priceAsMonthlyAmount).toDouble()
        return priceFormat.format(result)
    }
}
