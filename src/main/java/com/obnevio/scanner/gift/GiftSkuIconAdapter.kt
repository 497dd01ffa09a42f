/*
 * Shows one icon per gift sku, picking the drawable from the sku type. setData swaps the list
 * reference without notifying, so the caller must trigger a refresh or set data before attaching
 * the adapter.
 */
package com.obnevio.scanner.gift

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.evernote.android.multishotcamera.R
import com.obnevio.scanner.model.GiftSkuInfo
import com.obnevio.scanner.model.GiftType

class GiftSkuIconAdapter : RecyclerView.Adapter<GiftSkuIconAdapter.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val iv: ImageView = itemView.findViewById(R.id.iv_icon)

        fun getIcon(): ImageView {
            return iv
        }
    }

    /**
     * Held by reference and empty at first, so nothing is shown before setData.
     */
    private var skus: List<GiftSkuInfo> = listOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_gift_sku_icon, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val sku = skus[position]

        // A null or unlisted type clears the icon left from the previous bind of this recycled row.
        when (sku.type) {
            GiftType.YXBJ -> {
                holder.getIcon().setImageResource(R.drawable.amsc_yxbj)
            }
            GiftType.TIME -> {
                holder.getIcon().setImageResource(R.drawable.amsc_time)
            }
            GiftType.COLLECTOR -> {
                holder.getIcon().setImageResource(R.drawable.amsc_collector)
            }
            else -> {
                holder.getIcon().setImageDrawable(null)
            }
        }
    }

    override fun getItemCount(): Int {
        return skus.size
    }

    /**
     * Replaces the reference only, with no notify call, so visible rows change only after the
     * caller refreshes the adapter.
     */
    fun setData(list: List<GiftSkuInfo>) {
        skus = list
    }
}
