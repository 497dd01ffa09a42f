/*
 * Puts a list of header views ahead of the items of a RecyclerView and leaves the items' view
 * types, holders and binding to subclasses. Positions below the header count are header rows. Each
 * one gets type 0 and a holder from a shared row layout, and binding places the header view for
 * that position inside the row. HeaderDiffCallback applies the same split for DiffUtil: it
 * compares headers itself and hands item rows to a delegate callback with the header count
 * subtracted.
 */
package com.evernote.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.evernote.android.multishotcamera.R
import com.evernote.util.ServiceLocator
import com.evernote.util.ViewUtils

abstract class RecyclerViewHeaderAdapter<T> : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        /**
         * Subclasses must not return 0 from getItemViewTypeInternal, since onCreateViewHolder
         * builds a header holder for that type.
         */
        private const val TYPE_HEADER = 0
    }

    private lateinit var headers: List<View>
    private lateinit var items: List<T>

    abstract fun getItemViewTypeInternal(position: Int): Int

    abstract fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder

    abstract fun onBindItemViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int)

    private fun isHeaderPosition(position: Int): Boolean {
        return position < headers.size
    }

    /**
     * With 2 headers and 5 items the adapter reports 7 rows, and positions 0 and 1 are headers.
     */
    override fun getItemCount() = items.size + headers.size

    override fun getItemViewType(position: Int): Int {
        return if (isHeaderPosition(position)) {
            TYPE_HEADER
        } else {
            // The subclass gets the adapter position as it is, headers included. A debug build
            // throws if the subclass answers with the header type, and other builds return the
            // value unchanged.
            val temp = getItemViewTypeInternal(position)
            if (temp == TYPE_HEADER && ServiceLocator.features().isDebugBuild()) {
                throw RuntimeException("internalGetItemViewType() returned value equivalent to TYPE_HEADER")
            }
            temp
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is HeaderViewHolderItem) {
            val headerContainer = holder.itemView as ViewGroup
            // A recycled row may still hold another header, so it is emptied first. The header
            // view is then taken from any earlier parent, because Android lets a view have only
            // one parent.
            headerContainer.removeAllViews()
            val view = headers[position]
            ViewUtils.removeFromParent(view)
            headerContainer.addView(view)
        } else {
            onBindItemViewHolder(holder, position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == TYPE_HEADER) {

            // attachToRoot is false because RecyclerView attaches the holder's view itself.
            val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.recyclerview_header_row, parent, false)
            HeaderViewHolderItem(view)
        } else onCreateItemViewHolder(parent, viewType)
    }

    class HeaderViewHolderItem(itemView: View) : RecyclerView.ViewHolder(itemView)

    class HeaderDiffCallback : DiffUtil.Callback() {
        private lateinit var oldHeaders: List<View>
        private lateinit var newHeaders: List<View>
        private lateinit var delegate: DiffUtil.Callback

        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            // Example: with 2 old headers and 1 new one, old row 3 and new row 2 are both items,
            // so they reach the delegate as 1 and 1. A header row compared with an item row is
            // never the same.
            val isOldHeaderPosition = oldItemPosition < oldHeaders.size
            val isNewHeaderPosition = newItemPosition < newHeaders.size

            return if (isOldHeaderPosition && isNewHeaderPosition) {
                oldHeaders[oldItemPosition] == newHeaders[newItemPosition]
            } else if (!isOldHeaderPosition && !isNewHeaderPosition) {
                delegate.areItemsTheSame(
                        oldItemPosition - oldHeaders.size, newItemPosition - newHeaders.size)
            } else {
                false
            }
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            // Headers are compared by equals for contents, the same way as for identity.
            val isOldHeaderPosition = oldItemPosition < oldHeaders.size
            val isNewHeaderPosition = newItemPosition < newHeaders.size

            return if (isOldHeaderPosition && isNewHeaderPosition) {
                oldHeaders[oldItemPosition] == newHeaders[newItemPosition]
            } else if (!isOldHeaderPosition && !isNewHeaderPosition) {
                delegate.areContentsTheSame(
                        oldItemPosition - oldHeaders.size, newItemPosition - newHeaders.size)
            } else {
                false
            }
        }

        /**
         * Both sizes add the header count to the delegate's item counts.
         */
        override fun getOldListSize() = delegate.oldListSize + oldHeaders.size

        override fun getNewListSize() = delegate.newListSize + newHeaders.size
    }
}
