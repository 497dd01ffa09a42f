/*
 * Feeds an endlessly scrolling banner. getItemCount reports Int.MAX_VALUE, and onBindViewHolder
 * maps each position onto the stored banners with a modulo, loads the image through Glide and
 * paints the row background from the banner's color string. setDatas replaces the stored list, and
 * getItemDataCount returns the real number of banners.
 */
package com.obnevio.scanner

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide

class NewBannerAdapter(private val context: Context) :
        RecyclerView.Adapter<NewBannerAdapter.ViewHolder>() {

    private val banners: ArrayList<BannerBean> = arrayListOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            ViewHolder(
                LayoutInflater.from(context)
                    .inflate(R.layout.item_banner_new, parent, false)
            )

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Positions wrap around the data so the banner scrolls endlessly
        if (banners.isEmpty()) return
        // With 3 banners, position 7 gives 7 % 3 = 1, the second banner.
        val realPosition = position % banners.size
        val bannerBean = banners[realPosition]
        Glide.with(context).load(bannerBean.imgUrl).into(holder.bannerImage)
        bindBackgroundColor(holder, bannerBean)
    }

    override fun getItemCount(): Int = Int.MAX_VALUE

    /**
     * The contents are replaced without notifying the RecyclerView, so rows that are already bound
     * keep their old banner until they are bound again.
     */
    fun setDatas(datas: List<BannerBean>) {
        banners.clear()
        banners.addAll(datas)
    }

    fun getItemDataCount() = banners.size

    private fun bindBackgroundColor(holder: ViewHolder, bannerBean: BannerBean) {
        // An empty color string falls back to white.
        val color = if (TextUtils.isEmpty(bannerBean.backgroundColor)) {
            "#ffffff"
        } else {
            bannerBean.backgroundColor
        }
        // Strings with neither prefix, and any that parseColor rejects by throwing, fall back to
        // the transparent color resource, so a bad color never fails the bind.
        val realColor = try {
            when {
                color.startsWith("#") -> {
                    Color.parseColor(color)
                }
                // The 0x prefix is swapped for #, so 0xff0000 becomes #ff0000 before parsing.
                color.startsWith("0x") -> {
                    Color.parseColor(color.replace("0x", "#"))
                }
                else -> {
                    context.resources.getColor(R.color.transparent)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            context.resources.getColor(R.color.transparent)
        }
        holder.itemView.setBackgroundColor(realColor)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val bannerImage: ImageView = itemView.findViewById(R.id.iv_banner)
    }
}
