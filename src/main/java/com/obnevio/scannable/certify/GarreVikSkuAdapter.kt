/*
 * Shows purchasable SKUs in a RecyclerView, highlights one selected row and reports selection
 * changes to a listener. At construction it reads per-product extra info from a remote config JSON
 * and checks whether the device language is Chinese. setDataList installs the SKU list, makes sure
 * one entry is default-selected and notifies the listener of it. onBindViewHolder matches each SKU
 * to its info bean by productCode, styles the row as selected or not, shows optional tip and
 * discount labels, and fills price texts by billing term. A click stores the new selection,
 * rebinds all rows and notifies the listener again.
 */
package com.obnevio.scannable.certify

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.logging.LogForest
import app.ui.setTextColorRes
import com.evernote.Evernote
import com.evernote.R
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.obnevio.scanner.model.MemberSkuResponse
import com.obnevio.scanner.model.SkuDetail
import com.obnevio.scanner.model.SkuInfo
import com.obnevio.scanner.model.SkuInfoBean
import com.obnevio.scanner.model.TERM
import config.ConfigManager
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat

class GarreVikSkuAdapter(context: Context) : RecyclerView.Adapter<GarreVikSkuAdapter.ViewHolder>() {

    private val appContext: Context = context
    /**
     * The pattern always prints two decimals and at least one integer digit, so 3 becomes "3.00"
     * and 9.9 becomes "9.90". Rounding is switched to HALF_UP in init.
     */
    private val decimalFormat = DecimalFormat("#0.00")
    private var listener: SkuSelectListener? = null
    private var skuDetails = ArrayList<SkuDetail>()
    /**
     * Compared with == in onBindViewHolder, so SkuDetail's equals decides which rows are
     * highlighted.
     */
    private var selectedSku: SkuDetail? = null
    /**
     * Stays empty unless the config JSON parses; all productCode lookups then yield null beans.
     */
    private var skuInfoBeans = ArrayList<SkuInfoBean>()
    /**
     * Defaults to true, so Chinese tip text is used if init fails before the locale is read.
     */
    private var isZhLocale = true
    private var hasRecurringYear = false

    override fun getItemCount(): Int {
        return skuDetails.size
    }

    init {
        // A single catch covers both config parsing and the locale check; any Throwable is logged
        // at level 3 and the field defaults remain.
        try {
            decimalFormat.roundingMode = RoundingMode.HALF_UP
            // The empty default means a missing key skips parsing entirely.
            val skuInfoJson = ConfigManager.getInstance().getValue("android_scanner_payment_sku_info","")
            if(!TextUtils.isEmpty(skuInfoJson)) {
                val skuInfo : SkuInfo = Gson().fromJson(skuInfoJson,object: TypeToken<SkuInfo>() { }.type)
                skuInfoBeans = skuInfo.raiseScannerPaymentSkuInfo
            }
            // Only the language code is compared, so zh with any region or script yields true.
            val locale = Evernote.getAppContext().resources.configuration.locale
            isZhLocale = locale.language.equals("zh")
        }catch (tr: Throwable){
            // debug level
            if (LogForest.isLoggable(3, null)) {
                LogForest.log(3, null, null, "GarreVikSkuAdapter init error: $tr")
            }
        }
    }

    /**
     * Three cases. A multi-month pack (productValue 3) shows the server's per-month amount and "3
     * months". A single recurring month shows the real price as the monthly figure plus an
     * auto-renew label. A single non-recurring month shows the real price and its month count.
     */
    private fun bindMonthly(holder: ViewHolder, detail : SkuDetail) {
        if(detail.productValue > 1) {
            holder.priceMonth.text = appContext.getString(R.string.sku_price_per_month, formatMonthlyPrice(detail.priceAsMonthlyAmount))
            holder.productName.text = formatRealPrice(detail.realPrice.alipay)
            holder.priceTotal.text = appContext.getString(R.string.sku_total_months_monthly, detail.productValue)
        } else if(detail.recurring) {
            holder.priceMonth.text = appContext.getString(R.string.sku_price_per_month, formatRealPrice(detail.realPrice.alipay))
            holder.productName.text = formatRealPrice(detail.realPrice.alipay)
            holder.priceTotal.text = appContext.getString(R.string.sku_total_auto_renew_monthly)
        } else {
            holder.priceMonth.text = appContext.getString(R.string.sku_price_per_month, formatRealPrice(detail.realPrice.alipay))
            holder.productName.text = formatRealPrice(detail.realPrice.alipay)
            holder.priceTotal.text = appContext.getString(R.string.sku_total_months_monthly, detail.productValue)
        }
    }

    /**
     * Handles non-recurring annual SKUs; the months label is productValue times 12, so
     * productValue 2 shows 24.
     */
    private fun bindAnnually(holder: ViewHolder, detail : SkuDetail) {
        holder.priceMonth.text = appContext.getString(R.string.sku_price_per_month, formatMonthlyPrice(detail.priceAsMonthlyAmount))
        holder.productName.text = formatRealPrice(detail.realPrice.alipay)
        holder.priceTotal.text = appContext.getString(R.string.sku_total_months_annual, detail.productValue * 12)
    }

    /**
     * Drops decimals for whole amounts: 5.0 gives "5" and 5.5 gives "5.50". toInt truncates, so
     * any fractional value fails the comparison and goes through decimalFormat.
     */
    private fun formatPrice(price: Double): String {
        val integerPart = price.toInt()
        return if(integerPart.toDouble().compareTo(price) == 0) {
            integerPart.toString()
        } else {
            decimalFormat.format(price)
        }
    }

    fun formatRealPrice(realPrice: Double): String {
        return decimalFormat.format(realPrice)
    }

    /**
     * BigDecimal parses the string exactly before conversion. A non-numeric or empty string throws
     * NumberFormatException, which is not caught here.
     */
    private fun formatMonthlyPrice(priceAsMonthlyAmount: String): String {
        return decimalFormat.format(BigDecimal(priceAsMonthlyAmount).toDouble())
    }

    private fun onSkuClicked(skuDetail: SkuDetail,skuInfoBean: SkuInfoBean?,view: View) {
        selectedSku = skuDetail
        // Rebinds every row so the previously selected one loses its highlight; the listener is
        // told afterwards.
        notifyDataSetChanged()
        getListener()?.onSkuSelected(skuDetail,skuInfoBean)
    }

    /**
     * The tip appears only when a bean exists, showRecommendTip is true and the locale-specific
     * text is non-empty. INVISIBLE keeps the label's space so rows stay aligned.
     */
    private fun bindRecommendTip(skuInfoBean: SkuInfoBean?,holder: ViewHolder) {
        if(skuInfoBean != null && skuInfoBean.showRecommendTip) {
            val text = (if(isZhLocale) skuInfoBean.recommendContent?.zn else skuInfoBean.recommendContent?.en)
            if(text.isNullOrEmpty()) {
                holder.bonus.visibility = View.INVISIBLE
            }else {
                holder.bonus.visibility = View.VISIBLE
                holder.bonus.text = text
            }
        }else {
            holder.bonus.visibility = View.INVISIBLE
        }
    }

    private fun bindDecrementPrice(holder: ViewHolder,skuDetail: SkuDetail) {
        val decrementPrice = skuDetail.decrementPrice
        // A positive amount shows the label via formatPrice, so 10.0 reads "10". Zero or negative
        // amounts hide it with GONE, which frees its space.
        if(decrementPrice > 0) {
            holder.recommend.visibility = View.VISIBLE
            holder.recommend.text = appContext.getString(R.string.sku_price_decrement_label, formatPrice(decrementPrice))
        }else {
            holder.recommend.visibility = View.GONE
        }

    }

    /**
     * Sets the background plus four text colors in both branches, so a recycled holder never keeps
     * the other state's styling.
     */
    private fun updateSelectedState(isSelected: Boolean, holder: ViewHolder) {
        if(isSelected) {
            holder.container.setBackgroundResource(R.drawable.sku_item_bg_selected_v2)
            holder.priceTotal.setTextColorRes(R.color.yxcommon_day_ffEEAA72)
            holder.priceSymbol.setTextColorRes(R.color.yxcommon_day_ffFF8B13)
            holder.productName.setTextColorRes(R.color.yxcommon_day_ffFF8B13)
            holder.priceMonth.setTextColorRes(R.color.yxcommon_day_ffFF8B13)
        }else {
            holder.container.setBackgroundResource(R.drawable.sku_item_bg_unselected_v2)
            holder.priceTotal.setTextColorRes(R.color.yxcommon_day_ff9FB0B9)
            holder.priceSymbol.setTextColorRes(R.color.yxcommon_day_ff536374)
            holder.productName.setTextColorRes(R.color.yxcommon_day_ff536374)
            holder.priceMonth.setTextColorRes(R.color.yxcommon_day_ff536374)
        }
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        val skuDetail = skuDetails[position]
        val skuInfoBean = skuInfoBeans.firstOrNull { it.productCode == skuDetail.productCode }
        // The listener is reassigned on every bind, capturing this position's SKU and bean so a
        // recycled holder never reports a stale item.
        viewHolder.container.setOnClickListener {
            onSkuClicked(skuDetail,skuInfoBean,it)
        }
        val isSelected = selectedSku == skuDetail
        updateSelectedState(isSelected,viewHolder)

        //显示推荐话术
        bindRecommendTip(skuInfoBean,viewHolder)

        //显示天差价
        bindDecrementPrice(viewHolder,skuDetail)
        // Terms other than annual or monthly leave the three price texts as they were.
        if(skuDetail.term == TERM.ANNUALLY.term) {
            // Recurring annual SKUs differ from bindAnnually only when productValue is 1 or less,
            // where a "billed yearly" label replaces the month count.
            if(skuDetail.recurring) {
                viewHolder.priceMonth.text = appContext.getString(R.string.sku_price_per_month, formatMonthlyPrice(skuDetail.priceAsMonthlyAmount))
                viewHolder.productName.text = formatRealPrice(skuDetail.realPrice.alipay)
                if(skuDetail.productValue > 1){
                    viewHolder.priceTotal.text = appContext.getString(R.string.sku_total_months_annual, skuDetail.productValue * 12)
                }else {
                    viewHolder.priceTotal.text = appContext.getString(R.string.sku_total_billed_yearly)
                }
            }else {
                bindAnnually(viewHolder, skuDetail)
            }
        }else if(skuDetail.term == TERM.MONTHLY.term) {
            bindMonthly(viewHolder,skuDetail)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because RecyclerView attaches the view itself; passing parent
        // still applies its layout params.
        val view = LayoutInflater.from(appContext).inflate(R.layout.item_student_certify_sku, parent, false)
        return ViewHolder(view)
    }

    fun setDataList(response: MemberSkuResponse) {
        try {
            // A null or empty list returns early and keeps the current data and selection.
            if(response.skuDetails.isNullOrEmpty()) {
                return
            }
            hasRecurringYear = response.hasRecurringYear
            val memberData = response.skuDetails
            // Mutates the response: with no default, element 0 is marked, so the loop below always
            // finds a match.
            if(!memberData.any { it.defaultSelected }) {
                memberData[0].defaultSelected = true
            }
            skuDetails = memberData
            // Only the first default-selected entry becomes selected; any later flagged entries
            // render unselected.
            for (detail: SkuDetail in skuDetails) {
                if(detail.defaultSelected) {
                    selectedSku = detail
                    val skuInfoBean = skuInfoBeans.firstOrNull {it.productCode == detail.productCode }
                    // The listener hears the initial selection only if setListener was called
                    // before setDataList.
                    getListener()?.onSkuSelected(detail,skuInfoBean)
                    notifyDataSetChanged()
                    return
                }
            }
            notifyDataSetChanged()
        }catch (tr: Throwable) {
            // info level
            if (LogForest.isLoggable(4, null)) {
                LogForest.log(4, null, null, "setDataList exception :$tr")
            }
        }

    }

    fun getListener(): SkuSelectListener? {
        return listener
    }

    fun setListener(listener: SkuSelectListener?) {
        this.listener = listener
    }

    /**
     * Views are looked up once per holder. The layout must contain every ID, or assigning a null
     * lookup to these non-null properties throws.
     */
    class ViewHolder (itemView: View) : RecyclerView.ViewHolder(itemView) {
        val container : RelativeLayout = itemView.findViewById(R.id.sku_item_container)
        val bonus: TextView = itemView.findViewById(R.id.sku_item_bonus_text)
        val productName : TextView = itemView.findViewById(R.id.student_sku_product_name)
        val priceSymbol : TextView = itemView.findViewById(R.id.student_sku_price_symbol)
        val priceTotal : TextView = itemView.findViewById(R.id.student_sku_price_total)
        val priceMonth : TextView = itemView.findViewById(R.id.student_sku_price_month)
        val recommend : TextView = itemView.findViewById(R.id.student_sku_recommend_text)
    }

    interface SkuSelectListener {
        /**
         * skuInfoBean is null when no config entry shares the SKU's productCode.
         */
        fun onSkuSelected(skuDetail: SkuDetail, skuInfoBean: SkuInfoBean?)
    }
}
