package com.obnevio.scanner

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

class EquityDescAdapter :
        RecyclerView.Adapter<EquityDescAdapter.ViewHolder>() {

    private var dataList: ArrayList<EquityType> = ArrayList(EquityType.values().asList())
    private lateinit var context: Context

    /**
     * Each entry carries three raw resource ids: an icon drawable, a title string and a
     * description string. onBindViewHolder passes them straight to setImageResource and setText,
     * so every value must name a resource of that kind in this build.
     */
    enum class EquityType(val iconResId: Int, val titleResId: Int, val descResId: Int) {
        NO_AD(
                2131232856,
                2131887853,
                2131887852
        ),
        ID_PHOTO(
                2131232847,
                2131887845,
                2131887844
        ),
        PUZZLE(
                2131232866,
                2131887868,
                2131887867
        ),
        FORMAT_CONVERSION(
                2131232845,
                2131887843,
                2131887842
        ),
        OCR(
                2131232857,
                2131887855,
                2131887854
        ),
        CERTIFICATE(
                2131232839,
                2131887835,
                2131887834
        ),
        ADD_WATER_MARK(
                2131232837,
                2131887833,
                2131887832
        ),
        LOCAL_SEVEN(
                2131232854,
                2131887851,
                2131887850
        ),
        UPLOAD_LIMIT(
                2131232872,
                2131887875,
                2131887874
        ),
        REMOVE_WATER_MARK(
                2131232868,
                2131887870,
                2131887869
        ),
        SIGNATURE(
                2131232870,
                2131887872,
                2131887871
        ),
        IMAGE_ANNOTATE(
                2131232849,
                2131887847,
                2131887846
        ),
        PDF_ANNOTATE(
                2131232862,
                2131887862,
                2131887861
        ),
        PASSCODE_LOCK(
                2131232859,
                2131887857,
                2131887856
        ),
        FILE_LIMIT(
                2131232843,
                2131887841,
                2131887840
        ),
        INVOICE(
                2131232852,
                2131887849,
                2131887848
        ),
    }

    /**
     * Each row is drawn only from the enum entry at this position. These three calls overwrite
     * everything a recycled view showed before.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val dataItem = dataList[position]
        holder.iconView.setImageResource(dataItem.iconResId)
        holder.titleView.setText(dataItem.titleResId)
        holder.descView.setText(dataItem.descResId)
    }

    /**
     * The row count follows dataList, so the list's order is the display order.
     */
    override fun getItemCount(): Int = dataList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            ViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_equity_desc, parent, false)
            )

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val iconView: AppCompatImageView = itemView.findViewById(R.id.iv_equity_desc)
        val titleView: TextView = itemView.findViewById(R.id.tv_desc_title)
        val descView: TextView = itemView.findViewById(R.id.tv_desc)
    }
}
