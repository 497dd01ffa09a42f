/*
 * Shows each PuzzlePageInfo in pageInfoList as one PuzzlePageView item in a RecyclerView.
 * onCreateViewHolder inflates the item layout, and the holder looks up the page view in it.
 * onBindViewHolder sizes that view to the page's real width and height, installs a listener that
 * passes focus events on to mListener, then hands the page data to the view. Code that edits
 * pageInfoList must notify the adapter afterwards, as setWaterMarkText does.
 */
package com.evernote.android.multishotcamera.magic.puzzle.adpter

import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.evernote.android.multishotcamera.magic.puzzle.bean.PuzzleImageInfo
import com.evernote.android.multishotcamera.magic.puzzle.bean.PuzzlePageInfo
import com.evernote.android.multishotcamera.magic.puzzle.view.PuzzlePageView

class PuzzlePageAdapter(val mListener: PuzzlePageView.PuzzlePageViewListener) :
    RecyclerView.Adapter<PuzzlePageAdapter.PageViewHolder>() {
    var pageInfoList: MutableList<PuzzlePageInfo> = arrayListOf()
    override fun getItemCount(): Int {
        return pageInfoList.size
    }

    /**
     * A null text is stored as an empty string on every page. notifyDataSetChanged then rebinds
     * all items so each view gets its page again.
     */
    fun setWaterMarkText(text: String?) {
        pageInfoList.forEach {
            it.waterMarkText = text ?: ""
        }
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: PageViewHolder, position: Int) {
        val pageInfo = pageInfoList[position]
        val layoutParams = holder.pageView.layoutParams
        // toInt truncates the float sizes, so a width of 1079.8 becomes 1079 pixels.
        layoutParams.width = pageInfo.pageRealWidth.toInt()
        layoutParams.height = pageInfo.pageRealHeight.toInt()
        // Assigning layoutParams back makes the view lay out again with the new size.
        holder.pageView.layoutParams = layoutParams
        // Forward page view events to the adapter's listener
        holder.pageView.mListener = object : PuzzlePageView.PuzzlePageViewListener {

            override fun showFocus(
                imgInfo: PuzzleImageInfo,
                pageViewLocation: IntArray,
                bitmap: Bitmap
            ) {
                mListener.showFocus(imgInfo, pageViewLocation, bitmap)
            }

            override fun cancelFocus() {
                mListener.cancelFocus()
            }
        }
        // Runs only after the size and the forwarding listener are set on the view.
        holder.pageView.initData(pageInfo)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PageViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val itemView = inflater.inflate(R.layout.amsc_puzzle_item_page, parent, false)
        return PageViewHolder(itemView)
    }

    inner class PageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        lateinit var pageView: PuzzlePageView

        init {
            pageView = itemView.findViewById(R.id.page_view)
        }
    }
}
