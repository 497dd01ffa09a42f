/*
 * Lists gift sku offers, each row showing an icon and a title chosen by sku type, plus a day-count
 * line. setData only swaps the list reference, so the caller decides when RecyclerView refreshes.
 * Each bind sets a position-based top margin first, then the type-specific content.
 */
package com.obnevio.scanner.gift

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.setTextColorRes
import com.evernote.android.multishotcamera.R
import com.evernote.ui.helper.AppHelper
import com.obnevio.scanner.model.GiftSkuInfo
import com.obnevio.scanner.model.GiftType

class GiftSkuAdapter : RecyclerView.Adapter<GiftSkuAdapter.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val iv: ImageView = itemView.findViewById(R.id.iv_icon)
        private val title: TextView = itemView.findViewById(R.id.tv_title)
        private val day: TextView = itemView.findViewById(R.id.tv_day)

        fun getIcon(): ImageView {
            return iv
        }

        fun getDay(): TextView {
            return day
        }

        fun getTitle(): TextView {
            return title
        }
    }

    /**
     * Held by reference, not copied. It starts empty, so getItemCount is 0 until setData.
     */
    private var skus: List<GiftSkuInfo> = listOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_gift_sku, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // RecyclerView gives its children RecyclerView.LayoutParams, which extend
        // MarginLayoutParams, so the cast holds for rows it inflates. The margin is reset on every
        // bind because rows are recycled: a row moved from position 3 to position 0 must lose its
        // 5 dp gap.
        val layoutParams = (holder.itemView.layoutParams as ViewGroup.MarginLayoutParams)
        layoutParams.topMargin = if (position == 0) 0 else AppHelper.dpToPx(5f)
        holder.itemView.layoutParams = layoutParams

        val sku = skus[position]
        val context = holder.itemView.context

        // A null or unlisted type sets no icon, title or colours, so the row keeps those from its
        // previous bind.
        when (sku.type) {
            GiftType.YXBJ -> {
                holder.getIcon().setImageResource(R.drawable.amsc_yxbj)
                holder.getTitle().setText(R.string.amsc_more_services_pop_sk)
                holder.getTitle().setTextColorRes(R.color.amsc_black_color)
                holder.getDay().setTextColorRes(R.color.amsc_black_color)
            }
            GiftType.TIME -> {
                holder.getIcon().setImageResource(R.drawable.amsc_time)
                holder.getTitle().setText(R.string.amsc_more_services_pop_sj)
                holder.getTitle().setTextColorRes(R.color.amsc_green_color)
                holder.getDay().setTextColorRes(R.color.amsc_green_color)
            }
            GiftType.COLLECTOR -> {
                holder.getIcon().setImageResource(R.drawable.amsc_collector)
                holder.getTitle().setText(R.string.amsc_more_services_pop_sc)
                holder.getTitle().setTextColorRes(R.color.amsc_brown_color)
                holder.getDay().setTextColorRes(R.color.amsc_brown_color)
            }
            else -> {
                // do nothing.
            }
        }

        // Set for every sku whatever its type, with sku.day as the format argument.
        holder.getDay().text = context.getString(R.string.amsc_more_services_pop_type, sku.day)
    }

    override fun getItemCount(): Int {
        return skus.size
    }

    /**
     * Does not notify RecyclerView. Rows show the new list only after the caller triggers a
     * notify, or if data is set before the adapter is attached.
     */
    fun setData(list: List<GiftSkuInfo>) {
        skus = list
    }
}
