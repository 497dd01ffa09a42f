/*
 * RecyclerView adapter listing ten certificate types as icon-and-label rows, with one row
 * highlighted as selected. The selection starts at the ordinal of PreviewInfo.certificateType, so
 * the array order must follow that enum's order. A click stores the new position, tells
 * itemClickListener and rebinds every row, so the old highlight is cleared.
 */
package com.evernote.android.multishotcamera.magic.fragment

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evernote.android.multishotcamera.PreviewInfo
import com.evernote.android.multishotcamera.R

class PreviewBeginCertificateAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // each entry: icon drawable and label string resource id
    var list: Array<IDsBean> = arrayOf(IDsBean(R.drawable.amsc_ic_icon_identity_card, R.string.amsc_certificate_id)
            , IDsBean(R.drawable.amsc_ic_icon_diploma, R.string.amsc_certificate_diploma),
            IDsBean(R.drawable.amsc_ic_icon_register_residence, R.string.amsc_certificate_house_hold),
            IDsBean(R.drawable.amsc_ic_icon_bank_card, R.string.amsc_certificate_bank_card)
            , IDsBean(R.drawable.amsc_ic_icon_passport, R.string.amsc_certificate_passport)
            , IDsBean(R.drawable.amsc_ic_icon_business_licence, R.string.amsc_certificate_business), IDsBean(R.drawable.amsc_ic_icon_owership_certificate, R.string.amsc_certificate_deed)
            , IDsBean(R.drawable.amsc_ic_icon_driver_licence, R.string.amsc_certificate_driers), IDsBean(R.drawable.amsc_ic_icon_driving_licence, R.string.amsc_certificate_vehicle), IDsBean(R.drawable.amsc_ic_icon_common_card, R.string.amsc_certificate_general)
    )
    /**
     * Compared with each row's adapter position; an ordinal outside 0..9 highlights no row.
     */
    var selectPosition: Int = PreviewInfo.certificateType.ordinal
    var itemClickListener: ItemClickListener? = null

    class IDsBean constructor(var resId: Int, var stringId: Int)


    interface ItemClickListener {
        fun click(position: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Inflated against parent with attachToRoot false, because RecyclerView attaches the row
        // itself.
        return ViewItemHolder(LayoutInflater.from(this.context).inflate(R.layout.amsc_item_preview_ids, parent, false))
    }


    /**
     * The cast holds because onCreateViewHolder only ever creates ViewItemHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = bindItemViewHolder(holder as ViewItemHolder, position)

    private fun bindItemViewHolder(viewHolder: ViewItemHolder, position: Int) {
        // The selected row uses gray_72 for both background and text; every other row has a
        // gray_ec background and white text.
        if (position == selectPosition) {
            viewHolder.llContainer.setBackgroundColor(context.resources.getColor(R.color.amsc_scan_type_gray_72))
            viewHolder.tvName.setTextColor(context.resources.getColor(R.color.amsc_scan_type_gray_72))
        } else {
            viewHolder.llContainer.setBackgroundColor(context.resources.getColor(R.color.amsc_scan_gray_ec))
            viewHolder.tvName.setTextColor(context.resources.getColor(R.color.white))
        }
        viewHolder.ivID.setImageResource(list[position].resId)
        viewHolder.tvName.text = context.resources.getString(list[position].stringId)

        // A new listener is set on every bind, capturing that bind's position.
        viewHolder.itemView.setOnClickListener {
            // Set before the callback and the refresh, so both see the new selection.
            selectPosition = position
            itemClickListener?.click(position)
            // Refreshes the whole range so that both the old and the new rows redraw; moving from
            // 0 to 3 repaints all ten.
            notifyItemRangeChanged(0,itemCount)
        }
    }


    override fun getItemCount(): Int {
        return list.size
    }

    class ViewItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivID: ImageView
        val tvName: TextView
        val llContainer: LinearLayout

        /**
         * Child views are looked up once per holder, not on every bind.
         */
        init {
            ivID = itemView.findViewById(R.id.ivID)
            tvName = itemView.findViewById(R.id.tvName)
            llContainer = itemView.findViewById(R.id.llContainer)
        }
    }
}
