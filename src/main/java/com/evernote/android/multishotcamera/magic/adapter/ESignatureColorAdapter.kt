/*
 * Shows a row of selectable colour swatches parsed from strings, sized so all of them fit across
 * the screen with room for one enlarged swatch. The swatch equal to curColor is drawn half again
 * as large inside a framed container. Taps report the colour string through onItemClick; the
 * adapter never changes curColor itself, so the caller must update it and rebind for the selection
 * to move.
 */
package com.evernote.android.multishotcamera.magic.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.evernote.android.multishotcamera.R
import com.evernote.android.multishotcamera.util.ESignatureHelper

class ESignatureColorAdapter(val context: Context,
                             var curColor: String,
                             val data: ArrayList<String>,
                             val onItemClick: (String) -> Unit) : RecyclerView.Adapter<ESignatureColorAdapter.ViewHolder>() {
    companion object {
        const val HEIGHT_RATIO = 1.25
        const val SELECT_BIGGER_SCALE = 0.5
    }
    /**
     * Screen width divided by the swatch count plus half a swatch: 1080 px with 5 colours gives
     * swatches 196 px wide and 156 px high, and a selected swatch becomes 294 by 234.
     */
    private val itemWidth = (context.resources.displayMetrics.widthPixels / (data.size + SELECT_BIGGER_SCALE)).toInt()
    val itemHeight = (itemWidth / HEIGHT_RATIO).toInt()


    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val item: View = itemView.findViewById(R.id.view_color)
        val container: FrameLayout = itemView.findViewById(R.id.container)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val oneData = data[position]
        val isSelected = oneData == curColor
        holder.item.layoutParams = if (isSelected){
            FrameLayout.LayoutParams((itemWidth * (1 + SELECT_BIGGER_SCALE)).toInt(),
                (itemHeight * (1 + SELECT_BIGGER_SCALE)).toInt())
        } else {
            FrameLayout.LayoutParams(itemWidth,
                itemHeight).also {
                    // Half of the extra height a selected swatch gets, so unselected swatches sit
                    // vertically centred against it: 156 * 0.25 = 39 px.
                    it.topMargin = (itemHeight * (SELECT_BIGGER_SCALE / 2)).toInt()
            }
        }
        holder.container.background = if (isSelected) {
            ColorDrawable(ContextCompat.getColor(context, R.color.amsc_esignature_color_primary))
        } else {
            null
        }
        // With the accent background and 1 dp padding, the container shows as a thin frame around
        // the selected swatch. Unselected swatches get zero padding so recycled rows lose the
        // frame.
        holder.container.setPadding(
            if (isSelected) ESignatureHelper.dp2px(context, 1).toInt() else 0,
            if (isSelected) ESignatureHelper.dp2px(context, 1).toInt() else 0,
            if (isSelected) ESignatureHelper.dp2px(context, 1).toInt() else 0,
            if (isSelected) ESignatureHelper.dp2px(context, 1).toInt() else 0)
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so every
        // entry in data must be a valid colour string.
        holder.item.setBackgroundColor(Color.parseColor(data[position]))
        holder.item.setOnClickListener {
            onItemClick(oneData)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.amsc_item_esignature_color, parent, false)
        return ViewHolder(view)
    }
}
