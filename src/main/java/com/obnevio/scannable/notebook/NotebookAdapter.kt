/*
 * Feeds a RecyclerView with two kinds of row: header rows and notebook rows. getItemViewType picks
 * the kind from the position. onCreateViewHolder inflates the matching layout into an
 * NBHeaderViewHolder or an NBViewHolder. onBindViewHolder then asks getItemViewType again and
 * sends each holder to the bind method for its kind.
 */
package com.obnevio.scannable.notebook

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.evernote.android.multishotcamera.R

import callback.NotebookCallback

class NotebookAdapter(
    private val context: Context,
    callback: NotebookCallback
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * These type codes are returned by getItemViewType and compared in both onCreateViewHolder and
     * onBindViewHolder. They must stay distinct, because any code that is not the header code
     * falls to the item branch.
     */
    private var headerViewType = 0
    private val itemViewType = 1

    override fun getItemCount(): Int {
        TODO("Not yet implemented")
    }

    override fun getItemViewType(position: Int): Int {
        // Only positions 0 and 3 are headers. For example, position 1 gives itemViewType and
        // position 3 gives headerViewType.
        return if (position == 0 || position == 3) {
            headerViewType
        } else {
            itemViewType
        }
    }

    private fun bindHeaderViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    }

    private fun bindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (getItemViewType(position) == headerViewType) {
            bindHeaderViewHolder(holder, position)
        } else {
            bindItemViewHolder(holder, position)
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        if (viewType == headerViewType) {
            // Inflating with attachToRoot set to false uses the parent's layout params but leaves
            // attaching the row to the RecyclerView.
            val headerView = LayoutInflater.from(context).inflate(R.layout.amsc_select_nb_item_header, parent, false)
            holder = NBHeaderViewHolder(headerView)
        } else {
            val view = LayoutInflater.from(context).inflate(R.layout.amsc_select_nb_item, parent, false)
            holder = NBViewHolder(view)
        }
        return holder
    }

}
