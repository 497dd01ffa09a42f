package com.obnevio.scanner

import android.app.Application
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.Observer
import app.logging.LogForest
import callback.ResponseCallback
import com.evernote.ui.helper.AppHelper
import com.evernote.util.ToastUtils
import com.google.gson.Gson
import com.obnevio.scannable.R
import com.obnevio.scanner.model.MemberSkuResponse
import com.obnevio.scanner.model.SkuDetail
import com.obnevio.scanner.model.SkuInfoBean
import payment.FeatureCatalog
import com.obnevio.widget.AutoLoopRecyclerView
import com.obnevio.widget.IndicatorView

/**
 * Moves the banner indicator to the banner the carousel settled on. The carousel reports its
 * adapter position, which runs far past the banner count, so the dot is the position modulo it.
 */
internal class ShortcutItem(private val activity: ScannerPaymentActivity) : AutoLoopRecyclerView.OnItemSelectedListener {
    override fun onItemSelected(position: Int) {
        val banner = activity.findViewById<View>(R.id.rv_banner) as AutoLoopRecyclerView
        val count = (banner.adapter as? BannerAdapter)?.bannerCount ?: 0
        if (count > 0) {
            (activity.findViewById<View>(R.id.indicator) as IndicatorView).setCurrentIndex(position % count)
        }
    }
}

/**
 * Hands the member SKU list of the payment screen to the view model's observers. A reply that
 * cannot be read shows the try-again message and posts nothing.
 */
internal class FolderSelectListener(private val viewModel: ScannerViewModel) : ResponseCallback {
    override fun onFailure(statusCode: Int, error: String) {
        if (AppHelper.isNetworkUnreachable(viewModel.getApplication<Application>().applicationContext))
            ToastUtils.showLong(R.string.no_network_connection)
        else ToastUtils.showLong(R.string.no_network_connection_try_again)
    }

    override fun onSuccess(statusCode: Int, response: String) {
        try {
            viewModel.memberSkuResponses.postValue(Gson().fromJson(response, MemberSkuResponse::class.java))
        } catch (throwable: Throwable) {
            if (LogForest.isLoggable(6, null)) {
                LogForest.log(6, null, null, "memberSkuList error: $throwable")
            }
            ToastUtils.showLong(R.string.no_network_connection_try_again)
        }
    }
}

/**
 * The pay-way radio buttons: the checked way's name goes into the renewal text, which is then
 * rebuilt. WeChat when its button is checked, Alipay otherwise (as startPayment decides).
 */
internal class PreviewClickListener(private val activity: ScannerPaymentActivity) : RadioGroup.OnCheckedChangeListener {
    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        ScannerPaymentActivity.setSelectPayType(activity, activity.getString(
            if (checkedId == R.id.payment_cb_wechat) R.string.yx_wechat_payment_way else R.string.yx_alipay_payment_way))
        ScannerPaymentActivity.updatePriceViews(activity)
    }
}

/**
 * A tapped SKU becomes the one bought, and the price texts follow it.
 */
internal class FolderItemListener(private val activity: ScannerPaymentActivity) : SkuAdapter.OnSkuSelectedListener {
    override fun onSkuSelected(skuDetail: SkuDetail, skuInfoBean: SkuInfoBean?) {
        ScannerPaymentActivity.setSkuDetail(activity, skuDetail)
        ScannerPaymentActivity.updatePriceViews(activity)
    }
}

/**
 * Shows the SKUs of each member SKU reply.
 */
internal class FileCheckListener(private val adapter: SkuAdapter) : Observer<MemberSkuResponse> {
    override fun onChanged(response: MemberSkuResponse?) {
        if (response != null) {
            adapter.setData(response.skuDetails)
        }
    }
}

/**
 * The grid of member features on the payment screen, three to a row: each cell is the feature's
 * icon and name.
 */
internal class NavigationClickListener(private val context: Context) : BaseAdapter() {
    override fun getCount(): Int = FeatureCatalog.basicFeatures.size

    override fun getItem(position: Int): Any = FeatureCatalog.basicFeatures[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.payment_retain_item, parent, false)
        val feature = FeatureCatalog.basicFeatures[position]
        view.findViewById<AppCompatImageView>(R.id.iv_item_retain).setImageResource(feature.resId)
        view.findViewById<TextView>(R.id.tv_item_retain).text = context.getString(feature.stringId)
        return view
    }
}
