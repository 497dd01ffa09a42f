/*
 * Lists every PageViewSize as a grid cell that shows the size name and its width and height in
 * millimetres, and highlights the selected one. The adapter keeps its own copy of the selection. A
 * tap updates it, rebinds all rows so the highlight moves, and reports the tapped position, which
 * the caller maps back through PageViewSize.values(). Constants whose names contain _HZ get an
 * extra label and a smaller text size that depends on the locale.
 */
package com.evernote.android.multishotcamera.magic.puzzle.dialog

import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.logging.LogForest
import com.evernote.Evernote
import com.evernote.android.multishotcamera.magic.puzzle.bean.PageViewSize
import com.obnevio.scannable.R

class PageSizeAdapter(private var selectedPageSize: PageViewSize, private val onItemClick: (position: Int) -> Unit) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * This defaults to true, so if the locale lookup below throws, the Chinese text sizes are
     * used.
     */
    private var isZHLanguage = true

    init {
        runCatching {
            // Only the language code is compared, so any Chinese locale counts, whatever its
            // region.
            isZHLanguage = Evernote.getAppContext().resources.configuration.locale.language == "zh"
        }.onFailure {
            // debug priority, no tag
            if (LogForest.isLoggable(Log.DEBUG, null)) {
                LogForest.log(Log.DEBUG, null, null, "PageSizeAdapter init error: $it")
            }
        }

    }

    override fun getItemCount(): Int {
        return PageViewSize.values().size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as VH).apply {
            val size = PageViewSize.values()[position]
            // For a constant named X_HZ this shows X; names without _HZ are shown whole.
            typeTv.text = size.name.substringBefore("_HZ")
            // For example, a width of 210 and a height of 297 would show 210*297mm.
            detailTv.text = "${size.width}*${size.height}mm"
            // Both branches set the visibility and every selected flag, because a recycled holder
            // keeps whatever state the previous row left on it.
            if (size == selectedPageSize) {
                selectedBg.visibility = View.VISIBLE
                pageSizeBg.isSelected = true
                typeTv.isSelected = true
                hzTv.isSelected = true
                detailTv.isSelected = true
            } else {
                selectedBg.visibility = View.GONE
                pageSizeBg.isSelected = false
                typeTv.isSelected = false
                hzTv.isSelected = false
                detailTv.isSelected = false
            }
            if (size.name.contains("_HZ")) {
                hzTv.visibility = View.VISIBLE
                if (isZHLanguage) {
                    // The one-argument setTextSize uses sp units: 12 for Chinese, 8 for other
                    // languages.
                    typeTv.textSize = 12F
                    hzTv.textSize = 12F
                } else {
                    typeTv.textSize = 8F
                    hzTv.textSize = 8F
                }
            }else {
                hzTv.visibility = View.GONE
                // A recycled holder may still carry the smaller _HZ size, so typeTv goes back to
                // the pixel size it had when the holder was built.
                typeTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultTypeTextSize)
            }
            // The position is captured at bind time. notifyDataSetChanged rebinds every row, so
            // each listener is rebuilt with a current position before the next tap.
            holder.itemView.setOnClickListener {
                selectedPageSize = PageViewSize.values()[position]
                notifyDataSetChanged()
                onItemClick.invoke(position)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.amsc_item_puzzle_page_size, parent, false)
        return VH(view)
    }

    private inner class VH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var selectedBg: ImageView = itemView.findViewById(R.id.iv_puzzle_bg)
        var pageSizeBg: RelativeLayout = itemView.findViewById(R.id.amsc_page_size)
        var typeTv: TextView = itemView.findViewById(R.id.tv_size_type)
        /**
         * This is read once from the inflated layout, in pixels, before any bind can shrink the
         * text.
         */
        val defaultTypeTextSize: Float = typeTv.textSize
        var hzTv: TextView = itemView.findViewById(R.id.tv_hz)
        var detailTv: TextView = itemView.findViewById(R.id.tv_size_detail)
    }
}
