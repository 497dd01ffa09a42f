package com.obnevio.notebook.adapter

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evernote.R

/**
 * The title view is looked up once per holder, not on every bind.
 */
class NotebookRecycleHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    // Notebook title view of the item layout
    val titleView: TextView = itemView.findViewById(R.id.notebook_recycle_item_title)
}
