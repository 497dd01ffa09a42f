/*
 * Holds one notebook row view and looks up its name text view once, when the holder is built, so
 * binding need not search the view tree again.
 */
package com.obnevio.scannable.notebook

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.evernote.android.multishotcamera.R

class NBViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val nameView: TextView = itemView.findViewById(R.id.item_nb_name)
}
