/*
 * Holds one recent-document row's views, each looked up once by id when the holder is created, so
 * every bind in RecentAdapter reuses them.
 */
package com.obnevio.scannable

import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import android.view.View

class RecentItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val selectIcon = itemView.findViewById<ImageView>(R.id.amsc_recent_multi_select)
    val photoImage = itemView.findViewById<ImageView>(R.id.amsc_recent_photo)
    val numbersText = itemView.findViewById<TextView>(R.id.amsc_recent_numbers)
    val titleText = itemView.findViewById<TextView>(R.id.amsc_recent_doc_title)
    val timeText = itemView.findViewById<TextView>(R.id.amsc_recent_time)
    val shareToText = itemView.findViewById<TextView>(R.id.amsc_recent_share_to)
    val expireDayText = itemView.findViewById<TextView>(R.id.amsc_recent_expire_day)
    /**
     * This overlay is shown on rows that cannot join the current selection.
     */
    val maskView = itemView.findViewById<View>(R.id.amsc_recent_mask)
}
