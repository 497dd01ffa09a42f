/*
 * Holds the header row view of the notebook list and looks up its title text view once, when the
 * holder is built.
 */
package com.obnevio.scannable.notebook

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.evernote.android.multishotcamera.R

class NBHeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private var headerTitle: TextView = itemView.findViewById(R.id.item_header_nb_title)
}
