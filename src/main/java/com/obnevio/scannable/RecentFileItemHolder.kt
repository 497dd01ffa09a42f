/*
 * Looks up each view of a recent-file row once, when the holder is created, so RecentFileAdapter
 * can set them on every rebind without calling findViewById again.
 */
package com.obnevio.scannable

import android.view.View
import android.widget.CheckedTextView
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView
import com.evernote.android.multishotcamera.R

class RecentFileItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val syncStateIcon: ImageView = itemView.findViewById(R.id.amsc_recent_sync_state)
    /**
     * The adapter sets isChecked from its selection on every bind, so the view's own checked state
     * is never relied on.
     */
    val multiSelectCheck: CheckedTextView = itemView.findViewById(R.id.amsc_recent_multi_select)
    val photoView: ImageView = itemView.findViewById(R.id.amsc_recent_photo)
    val countText: TextView = itemView.findViewById(R.id.amsc_recent_numbers)
    val titleText: TextView = itemView.findViewById(R.id.amsc_recent_doc_title)
    val timeText: TextView = itemView.findViewById(R.id.amsc_recent_time)
    val expireDayText: TextView = itemView.findViewById(R.id.amsc_recent_expire_day)
    val maskView: View = itemView.findViewById(R.id.amsc_recent_mask)
    val fileButton:TextView = itemView.findViewById(R.id.amsc_recent_file_btn)
    val arrowIcon:ImageView = itemView.findViewById(R.id.amsc_recent_file_arrow)
    val fileTypeText:TextView = itemView.findViewById(R.id.amsc_recent_file_type)
    /**
     * A ConstraintLayout Group, so setting its visibility shows or hides all the type-label views
     * together.
     */
    val typeGroup:Group = itemView.findViewById(R.id.amsc_group_type)
}
