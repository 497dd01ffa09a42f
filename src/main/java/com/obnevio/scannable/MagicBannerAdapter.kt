/*
 * Shows promotion banners in a RecyclerView that loops when there is more than one promotion: it
 * reports a huge item count and maps each position back into the list by modulo. setData replaces
 * the list and redraws everything. Each bind logs a show event, loads the banner image with Glide
 * unless the same promotion is already bound to that view, sets the background colour, and sends
 * clicks to the listener.
 */
package com.obnevio.scannable

import android.annotation.SuppressLint
import android.graphics.Color
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import api.auth.MarketingPromotionCardOrListReturn
import app.logging.LogForest
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.evernote.android.multishotcamera.R
import com.evernote.client.tracker.Tracker
import com.evernote.util.DimensionUtil

class MagicBannerAdapter(
        val listener: OnPromotionClickListener,
        val roundCorner: Float = 0f) :
        RecyclerView.Adapter<MagicBannerAdapter.MineBannerViewHolder>() {

    /**
     * Public and mutable, but changes made straight to this list are not shown until the adapter
     * is notified; setData clears, refills and notifies in one step.
     */
    val data = ArrayList<MarketingPromotionCardOrListReturn>()

    private fun dispatchPromotionClick(promotion: MarketingPromotionCardOrListReturn) {
        listener.onPromotionClick(promotion)
    }

    override fun getItemCount(): Int {
        // 多于一条时无限循环轮播
        return if (data.size <= 1) data.size else Integer.MAX_VALUE
    }

    /**
     * Real number of promotions, which getItemCount cannot give once there are two or more.
     */
    fun getDataSize(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: MineBannerViewHolder, i: Int) {
        // Any exception during binding is logged at Log.ERROR and the item is left as it is, so the
        // list is never brought down by one bad item.
        runCatching {
            if (data.isEmpty()) {
                return
            }
            // The modulo maps the looping position onto the real list, e.g. with 3 promotions
            // position 7 gives 7 % 3 = 1, the second promotion.
            val model = data[i % data.size]
            // Fires on every bind, so scrolling a banner back into view logs it again.
            Tracker.trackEvent("my_banner", "show_my_banner", model.pid.toString())
            val promotionImgUrl = model.pageBannerUrl
            // An empty or null colour falls back to the default.
            val colorString = if (!TextUtils.isEmpty(model.backGroundColor)) {
                model.backGroundColor
            } else {
                "#eefff6"
            }
            val itemView = holder.itemView
            val bannerRl = itemView.findViewById<RelativeLayout>(R.id.amsc_area_ad)
            // The tag holds the last promotion bound to this view; when it equals the current one
            // the image load is skipped, but the colour and click listener below are still reset.
            if (bannerRl.tag == null || bannerRl.tag != model) { // 使用tag防止重复加载
                bannerRl.tag = model
                // The same drawable stands in while loading and on a failed load, and the
                // in-memory cache is bypassed.
                val options = RequestOptions()
                    .placeholder(R.drawable.vd_album_default)
                    .error(R.drawable.vd_album_default)
                    .skipMemoryCache(true)

                // roundCorner is in dp and converted to pixels; the default 0 adds no rounding.
                if (roundCorner > 0) {
                    options.transform(RoundedCorners(DimensionUtil.dpToPx(itemView.context, roundCorner)))
                }
                val bannerImage = itemView.findViewById<ImageView>(R.id.amsc_area_ad_image)
                bannerImage.layout(0, 0, 0, 0)
                Glide.with(bannerImage)
                    .load(promotionImgUrl)
                    .apply(options)
                    .into(bannerImage)
            }
            // A separate catch, so a colour that cannot be parsed only falls back to transparent
            // and the click listener below is still set.
            runCatching {
                var bgColor = colorString
                // Adds the missing '#', e.g. "eefff6" becomes "#eefff6"; Color.parseColor throws
                // on anything it cannot read.
                if (bgColor != null && !bgColor.startsWith("#")) {
                    bgColor = "#$bgColor"
                }
                bannerRl.setBackgroundColor(Color.parseColor(bgColor))
            }.onFailure {
                if (LogForest.isLoggable(Log.ERROR, null)) {
                    LogForest.log(Log.ERROR, null, null, "MineBannerAdapter onBindViewHolder getColor exception:$it")
                }
                bannerRl.setBackgroundColor(
                    ContextCompat.getColor(
                        itemView.context,
                        R.color.transparent
                    )
                )
            }

            // Set on every bind so that a recycled view sends the promotion it now shows.
            holder.itemView.setOnClickListener { dispatchPromotionClick(model) }
        }.onFailure {
            if (LogForest.isLoggable(Log.ERROR, null)) {
                LogForest.log(Log.ERROR, null, null, "MineBannerAdapter onBindViewHolder exception:$it")
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MineBannerViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_mine_banner_item, parent, false)
        return MineBannerViewHolder(view)
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setData(data: List<MarketingPromotionCardOrListReturn>) {
        this.data.clear()
        this.data.addAll(data)
        notifyDataSetChanged()
    }

    /**
     * Holds no view references; views are looked up with findViewById on each bind.
     */
    inner class MineBannerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    interface OnPromotionClickListener {
        fun onPromotionClick(promotion: MarketingPromotionCardOrListReturn)
    }
}
