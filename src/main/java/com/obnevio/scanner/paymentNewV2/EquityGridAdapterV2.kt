/*
 * Shows a grid of upgrade features, each as an icon and a title, and reports taps to one
 * registered listener. The feature list is fetched from FeatureCatalog once, when the adapter is
 * created. Taps made before setListener is called are dropped, because the listener starts as
 * null.
 */
package com.obnevio.scanner.paymentNewV2

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

import payment.FeatureCatalog
import payment.UpgradeFeature

class EquityGridAdapterV2(private val context: Context) :
    RecyclerView.Adapter<EquityGridAdapterV2.ViewHolder>() {

    private var listener: OnEquityClickListener? = null

    interface OnEquityClickListener {
        fun onEquityClick(equity: UpgradeFeature)
    }

    /**
     * Read once at construction, so later changes in FeatureCatalog need a new adapter.
     */
    private var equities = FeatureCatalog.getVisibleV2Features()

    private fun handleItemClick(equity: UpgradeFeature, view: View) {
        listener?.onEquityClick(equity)
    }

    override fun getItemCount(): Int {
        return equities.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
       val upgradeFeature = equities[position]
       holder.title.text = context.getString(upgradeFeature.stringId)
       holder.icon.setImageResource(upgradeFeature.resId)
       // Set on every bind so that a recycled row reports the feature it currently shows.
       holder.itemView.setOnClickListener{ view ->
           handleItemClick(upgradeFeature, view)
      }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_equity_six_v2, parent, false))
    }

    /**
     * Replaces any earlier listener; only one is held at a time.
     */
    fun setListener(listener: OnEquityClickListener) {
        this.listener = listener
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val icon: AppCompatImageView = itemView.findViewById(R.id.iv_equity_six)
        val title: TextView = itemView.findViewById(R.id.tv_equity_six)
    }

    companion object
}
