/*
 * Looks up the views of one grid cell once, so the adapter can size the cell, load the thumbnail
 * and show or hide the numbered check mark.
 */
package com.obnevio.ocr.pre

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evernote.android.multishotcamera.R

class PreRecgBatchViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val thumbnail: ImageView = itemView.findViewById(R.id.selection_thumbnail)
    /**
     * This is a second tap target; the adapter sends its clicks to the same toggle as the
     * thumbnail.
     */
    val checkContainer: FrameLayout = itemView.findViewById(R.id.selection_indicator)
    val checkIcon: ImageView = itemView.findViewById(R.id.selection_indicator_icon)
    val indexText: TextView = itemView.findViewById(R.id.selection_indicator_index)
    val container: RelativeLayout = itemView.findViewById(R.id.selection_container)

}
