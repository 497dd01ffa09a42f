/*
 * Lists the entries of FeatureCatalog.basicFeatures in a RecyclerView, each row showing an icon
 * and a title. onCreateViewHolder inflates the row layout, VH finds its image and text views once,
 * and onBindViewHolder sets the drawable from resId and the text from stringId for the entry at
 * that position.
 */
package com.obnevio.scanner.retain

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.scannable.R
import payment.FeatureCatalog

/**
 * Holds no copy of the rows and reads FeatureCatalog.basicFeatures on every call.
 */
class PaymentRetainAdapter(private val context: Context) :
    RecyclerView.Adapter<PaymentRetainAdapter.VH>() {

    override fun onBindViewHolder(
        holder: VH,
        position: Int
    ) {
        val data = FeatureCatalog.basicFeatures[position]
        holder.icon.setImageResource(data.resId)
        holder.title.text = context.getString(data.stringId)
    }

    override fun getItemCount(): Int {
        // The row count comes straight from basicFeatures, the same list that onBindViewHolder
        // indexes.
        return FeatureCatalog.basicFeatures.size
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): VH {
        val view =
            LayoutInflater.from(context).inflate(R.layout.payment_retain_item, parent, false)
        return VH(view)
    }

    class VH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val icon: AppCompatImageView = itemView.findViewById(R.id.iv_item_retain)
        val title: TextView = itemView.findViewById(R.id.tv_item_retain)
    }
}
