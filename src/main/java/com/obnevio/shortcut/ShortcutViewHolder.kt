/*
 * Holds the checkbox image and title views of one shortcut row, looked up once when the holder is
 * built so they can be reused when binding.
 */
package com.obnevio.shortcut

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.obnevio.scannable.R

class ShortcutViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val checkBox: ImageView = itemView.findViewById(R.id.shortcut_checkbox)
    val titleView: TextView = itemView.findViewById(R.id.shortcut_title)
}
