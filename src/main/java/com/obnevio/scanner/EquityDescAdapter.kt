/*
 * Shows a fixed list of benefit rows in a RecyclerView, one row per EquityType constant, each with
 * an icon, a title and a description taken from resource ids. The list is built once from
 * EquityType.values(), so the rows follow the enum's declaration order and the row count equals
 * its number of constants. onCreateViewHolder inflates item_equity_desc, each ViewHolder looks up
 * its three views once, and onBindViewHolder copies the constant's resources into them.
 */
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

    /**
     * Copies every constant into the list when the adapter is built and never changes it
     * afterwards, so adding, removing or reordering constants changes the rows shown without any
     * other edit.
     */
    private var dataList: ArrayList<EquityType> = ArrayList(EquityType.values().asList())
    private lateinit var context: Context

    /**
     * Each constant carries three Android resource ids: a drawable for the icon and two string
     * resources for the title and the description. They go straight to setImageResource and
     * setText, so each one must name a resource of the matching type.
     */
    enum class EquityType(val iconResId: Int, val titleResId: Int, val descResId: Int) {
        NO_AD(
                R.drawable.vd_equity_desc_no_ad_v2,
                R.string.equity_no_ad_title,
                R.string.equity_no_ad_desc
        ),
        ID_PHOTO(
                R.drawable.vd_equity_desc_id_photo,
                R.string.equity_id_photo_title,
                R.string.equity_id_photo_desc
        ),
        PUZZLE(
                R.drawable.vd_equity_desc_puzzle,
                R.string.equity_puzzle_title,
                R.string.equity_puzzle_desc
        ),
        FORMAT_CONVERSION(
                R.drawable.vd_equity_desc_format_conversion,
                R.string.equity_format_conversion_title,
                R.string.equity_format_conversion_desc
        ),
        OCR(
                R.drawable.vd_equity_desc_ocr_500,
                R.string.equity_ocr_title,
                R.string.equity_ocr_desc
        ),
        CERTIFICATE(
                R.drawable.vd_equity_desc_certificate,
                R.string.equity_certificate_title,
                R.string.equity_certificate_desc
        ),
        ADD_WATER_MARK(
                R.drawable.vd_equity_desc_add_water_mark,
                R.string.equity_add_watermark_title,
                R.string.equity_add_watermark_desc
        ),
        LOCAL_SEVEN(
                R.drawable.vd_equity_desc_local_seven,
                R.string.equity_local_seven_title,
                R.string.equity_local_seven_desc
        ),
        UPLOAD_LIMIT(
                R.drawable.vd_equity_desc_upload_limit,
                R.string.equity_upload_limit_title,
                R.string.equity_upload_limit_desc
        ),
        REMOVE_WATER_MARK(
                R.drawable.vd_equity_desc_remove_water_mark,
                R.string.equity_remove_watermark_title,
                R.string.equity_remove_watermark_desc
        ),
        SIGNATURE(
                R.drawable.vd_equity_desc_signature,
                R.string.equity_signature_title,
                R.string.equity_signature_desc
        ),
        IMAGE_ANNOTATE(
                R.drawable.vd_equity_desc_image_annotate,
                R.string.equity_image_annotate_title,
                R.string.equity_image_annotate_desc
        ),
        PDF_ANNOTATE(
                R.drawable.vd_equity_desc_pdf_annotate,
                R.string.equity_pdf_annotate_title,
                R.string.equity_pdf_annotate_desc
        ),
        PASSCODE_LOCK(
                R.drawable.vd_equity_desc_passcode_lock,
                R.string.equity_passcode_lock_title,
                R.string.equity_passcode_lock_desc
        ),
        FILE_LIMIT(
                R.drawable.vd_equity_desc_file_limit,
                R.string.equity_file_limit_title,
                R.string.equity_file_limit_desc
        ),
        INVOICE(
                R.drawable.vd_equity_desc_invoice,
                R.string.equity_invoice_title,
                R.string.equity_invoice_desc
        ),
    }

    /**
     * The position indexes dataList directly, and RecyclerView only passes positions below
     * getItemCount, so the lookup stays in range.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val dataItem = dataList[position]
        holder.iconView.setImageResource(dataItem.iconResId)
        // setText with an Int loads the string resource with that id rather than showing the
        // number.
        holder.titleView.setText(dataItem.titleResId)
        holder.descView.setText(dataItem.descResId)
    }

    override fun getItemCount(): Int = dataList.size

    /**
     * Inflating against parent with attachToRoot false gives the row the parent's layout params
     * while leaving RecyclerView to attach the view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            ViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_equity_desc, parent, false)
            )

    /**
     * The views are found once per holder instead of on every bind, and a missing id throws when
     * the holder is built because the properties are non-null.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val iconView: AppCompatImageView = itemView.findViewById(R.id.iv_equity_desc)
        val titleView: TextView = itemView.findViewById(R.id.tv_desc_title)
        val descView: TextView = itemView.findViewById(R.id.tv_desc)
    }
}
