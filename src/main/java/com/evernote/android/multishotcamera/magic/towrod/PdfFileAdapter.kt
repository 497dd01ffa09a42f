/*
 * Shows Convert records in a RecyclerView, with one footer row after them whenever the list is not
 * empty. setData replaces the backing list, onCreateViewHolder picks the data or footer layout by
 * view type, and onBindViewHolder fills each data row with the file name, a creation time
 * formatted for the device's 12- or 24-hour setting, an uploaded badge and a PDF AI button shown
 * only when PdfAiApolloUtil.showPdfAi() is true. Taps are forwarded to itemClickListener, which is
 * read at tap time, so it may be set after rows are bound.
 */
package com.evernote.android.multishotcamera.magic.towrod

import android.content.Context
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evernote.android.multishotcamera.R
import com.evernote.android.multishotcamera.database.Convert
import com.evernote.android.multishotcamera.magic.ai.PdfAiApolloUtil
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class PdfFileAdapter(private val context: Context) : RecyclerView.Adapter<PdfFileAdapter.ViewHolder>() {
    private val simple24HourFormat = SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault())
    private var simpleDateFormat = SimpleDateFormat("yyyy/MM/dd ", Locale.getDefault())
    private val simpleTimeFormat = SimpleDateFormat("hh:mm", Locale.getDefault())
    private var list: ArrayList<Convert> = arrayListOf()

    var itemClickListener: ItemClickListener? = null

    /**
     * Formats epoch milliseconds for a row. For 15:30 local time, 24-hour mode gives the date
     * followed by 15:30; 12-hour mode gives the date, then 03:30 passed into amsc_pm, because 15.5
     * h into the local day is not below 12 h.
     */
    private fun getFormattedTime(time: Long): String {
        val res: String
        if (DateFormat.is24HourFormat(context)) {
            val c = Date(time)
            res = simple24HourFormat.format(c)
        } else {
            // The date pattern ends with a space, which separates the date from the appended AM/PM
            // text.
            res = simpleDateFormat.format(time)
            // time2 is the local time of day in the device time zone, the same zone the
            // formatters use. Example: 2h past local midnight gives time2 = 2h, so AM.
            val rest = (time + TimeZone.getDefault().getOffset(time)) % (24 * 60 * 60 * 1000) // 86400000 = 1d 28800000 表示 8h
            val time2 = rest
            val s = if (time2 < 12 * 3600 * 1000) {
                context.getString(R.string.amsc_am, simpleTimeFormat.format(time))
            } else {
                context.getString(R.string.amsc_pm, simpleTimeFormat.format(time))
            }
            return res + s
        }
        return res
    }

    /**
     * 3 records give 4 rows, with the footer at position 3; an empty list gives 0 rows, so a
     * footer never appears on its own.
     */
    override fun getItemCount(): Int {
        return if (list.size > 0) {
            list.size + 1
        } else {
            list.size
        }
    }

    override fun getItemViewType(position: Int): Int {
        return if (position >= list.size) FOOTER_TYPE else DATA_TYPE
    }

    fun isFooter(position: Int): Boolean {
        return position >= list.size
    }

    /**
     * Copies the items into the adapter's own list and redraws every row, with no per-item change
     * animations.
     */
    fun setData(convertList: List<Convert>) {
        list.clear()
        list.addAll(convertList)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Footer holders have no views looked up, so binding stops here.
        if (isFooter(position)) {
            return
        }
        val convert = list[position]
        holder.fileNameTv?.text = convert.fileName
        holder.addTimeTv?.text = getFormattedTime(convert.createTime)

        if (convert.uploaded) {
            holder.uploadedImg?.visibility = View.VISIBLE
        } else {
            holder.uploadedImg?.visibility = View.GONE
        }

        if (PdfAiApolloUtil.showPdfAi()) {
            holder.pdfAiTv?.visibility = View.VISIBLE
        } else {
            holder.pdfAiTv?.visibility = View.GONE
        }

        // Listeners are reset on each bind, so a recycled holder reports the record now at its
        // position and not the one it showed before.
        holder.pdfConvertTv?.setOnClickListener {
            itemClickListener?.onItemClick(convert)
        }
        holder.pdfAiTv?.setOnClickListener {
            itemClickListener?.onPdfAiClick(convert)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return if (viewType == FOOTER_TYPE) {
            LayoutInflater.from(context).inflate(R.layout.amsc_msc_pdf_file_item_footer, parent, false).let {
                ViewHolder(it, viewType)
            }
        } else {
            LayoutInflater.from(context).inflate(R.layout.amsc_msc_pdf_file_item, parent, false).let {
                ViewHolder(it, viewType)
            }
        }
    }

    /**
     * Row views are looked up only for DATA_TYPE; a footer holder keeps every field null, which is
     * why onBindViewHolder uses safe calls.
     */
    class ViewHolder(itemView: View, viewType: Int) : RecyclerView.ViewHolder(itemView) {
        var fileNameTv: TextView? = null
        var addTimeTv: TextView? = null
        var uploadedImg: ImageView? = null
        var pdfConvertTv: TextView? = null
        var pdfAiTv: TextView? = null
        init {
            if (viewType == DATA_TYPE) {
                fileNameTv = itemView.findViewById(R.id.amsc_file_name)
                addTimeTv = itemView.findViewById(R.id.amsc_file_time)
                uploadedImg = itemView.findViewById(R.id.amsc_uploaded)
                pdfConvertTv = itemView.findViewById(R.id.amsc_pdf_convert)
                pdfAiTv = itemView.findViewById(R.id.amsc_pdf_ai)
            }
        }
    }

    interface ItemClickListener {
        fun onItemClick(convert: Convert)
        fun onPdfAiClick(convert: Convert)
    }

    companion object {
        val DATA_TYPE = 1
        val FOOTER_TYPE = 2
    }
}
