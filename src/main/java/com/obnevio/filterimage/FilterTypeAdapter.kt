/*
 * Shows every FilterType as a checkable item in a RecyclerView and reports clicks. A click logs an
 * analytics event under filterCategory and then tells mListener. The adapter never changes the
 * selection itself, so the highlight moves only when the owner assigns selectedType, which rebinds
 * every item.
 */
package com.obnevio.filterimage

import android.annotation.SuppressLint
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.synthetic.main.filter_image_filter_item.view.tv_title_filter
import app.logging.LogForest

class FilterTypeAdapter(private val filterCategory: String, val mListener: FilterClickListener) : RecyclerView.Adapter<FilterTypeAdapter.FilterTypeViewHolder>() {
    /**
     * Items appear in enum declaration order, so position 0 is FILTER_ORIGIN.
     */
    private val filterTypes: MutableList<FilterType> = FilterType.values().toMutableList()
    private val defaultType: FilterType = FilterType.FILTER_ORIGIN

    /**
     * Assigning refreshes every row, because both the previously checked item and the new one must
     * be redrawn.
     */
    var selectedType: FilterType = defaultType
        @SuppressLint("NotifyDataSetChanged")
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    private fun handleItemClick(clickedType: FilterType, view: View) {
        reportFilterClick(clickedType)
        mListener.filterClickListener(clickedType)
    }

    private fun reportFilterClick(clickedType: FilterType) {
        // The when covers every FilterType constant, so a new constant needs an action name here.
        when (clickedType) {
            FilterType.FILTER_ORIGIN -> trackEvent("click_original_image")
            FilterType.FILTER_SHARPEN -> trackEvent("click_sharpen")
            FilterType.FILTER_BRIGHTNESS -> trackEvent("click_increase_brightness")
            FilterType.FILTER_BLACK_WHITE -> trackEvent("click_bw")
            FilterType.FILTER_SHADOW -> trackEvent("click_remove_shadows")
        }
    }

    private fun trackEvent(action: String) {
        // An empty category skips tracking and only logs at INFO; the label sent is always empty.
        if (filterCategory.isNotEmpty()) {
            EventTracker.track(filterCategory, action, "")
        } else {
            if (LogForest.isLoggable(Log.INFO, null)) {
                LogForest.log(Log.INFO, null, null, "track category can not be null")
            }
        }
    }

    inner class FilterTypeViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun getItemCount() = filterTypes.size

    override fun onBindViewHolder(holder: FilterTypeViewHolder, position: Int) {
        val item = filterTypes[position]
        holder.itemView.apply {
            tv_title_filter?.setBackgroundResource(item.bgSelector)
            // Only the row whose type equals selectedType is checked.
            tv_title_filter?.isChecked = item == selectedType
            tv_title_filter?.text = context.getString(item.filterName)
            setOnClickListener {
                handleItemClick(item, it)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FilterTypeViewHolder {
        return FilterTypeViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.filter_image_filter_item, parent, false)
        )
    }

    interface FilterClickListener {
        fun filterClickListener(clickedType: FilterType)
    }
}
