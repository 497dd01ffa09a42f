/*
 * Binds a list of ToolFeature values into tool page items and forwards taps to a
 * FeatureSelectListener. onCreateViewHolder inflates the item layout, and onBindViewHolder fills
 * in the icon, title and new label for a position. A tap runs through onItemClick to the listener.
 */
package com.obnevio.scannable.toolpage

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.scannable.R as ScannableR

class ToolFeaturesAdapter(dataList: List<ToolFeature>,
                          val mListener: FeatureSelectListener)
    : RecyclerView.Adapter<ToolFeaturesAdapter.ToolFeatureViewHolder>() {
    /**
     * The list is kept as passed in, and nothing here replaces it or calls a notify method.
     */
    val features = dataList
    /**
     * The holder keeps no view references, so every bind looks up its views again by ID.
     */
    inner class ToolFeatureViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun getItemCount(): Int {
        return features.size
    }

    override fun onBindViewHolder(holder: ToolFeatureViewHolder, position: Int) {
        holder.itemView.apply {
            val feature = features[position]

            findViewById<AppCompatImageView>(ScannableR.id.tv_tool_item_icon)?.setImageResource(feature.drawableRes)
            findViewById<TextView>(ScannableR.id.tv_tool_item_title)?.text = context.getString(feature.featureNameRes)
            // Setting GONE for every other feature also clears the label on a recycled view that
            // last showed an erase item.
            findViewById<TextView>(ScannableR.id.tv_tool_item_new)?.visibility = when (feature) {
                ToolFeature.FEATURE_ERASE_FILE, ToolFeature.FEATURE_ERASE_PAPER -> {
                    View.VISIBLE
                }
                else -> {
                    View.GONE
                }
            }

            holder.itemView.setOnClickListener {
                onItemClick(feature, it)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ToolFeatureViewHolder {
        // layout_tool_page_item
        val view = LayoutInflater.from(parent.context)
            .inflate(ScannableR.layout.layout_tool_page_item, parent, false)
        return ToolFeatureViewHolder(view)
    }

    private fun onItemClick(featureType: ToolFeature, view: View) {
        mListener.onFeatureSelected(featureType)
    }

    fun interface FeatureSelectListener {
        fun onFeatureSelected(feature: ToolFeature)
    }
}
