/*
 * Lists the paid-plan benefits as rows of icon, title and description, each taken from the
 * EquityDescItem enum. The list is built once, in init. It starts from every enum entry in
 * declaration order, then drops entries based on the InvoiceAdManager, SelroRiaUtil and
 * PdfAiApolloUtil checks, and always drops NO_AD. Binding only reads the chosen entry's three
 * resource ids, so the rows shown and their order depend entirely on init and on the enum's
 * declaration order.
 */
package com.obnevio.scanner.paymentNewV2

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

import com.evernote.android.multishotcamera.R
import com.evernote.android.multishotcamera.magic.ai.PdfAiApolloUtil
import com.evernote.android.multishotcamera.magic.util.SelroRiaUtil

import invoicead.InvoiceAdManager

class EquityDescAdapterV2(private val context: Context) :
    RecyclerView.Adapter<EquityDescAdapterV2.ViewHolder>() {

    /**
     * This list is filled only in init and never changed afterwards, so flags that change later do
     * not alter an existing adapter.
     */
    private val dataList = arrayListOf<EquityDescItem>()

    init {
        // The invoice entry is only listed when a service level flag is present
        if (InvoiceAdManager.getUrl().isNotEmpty()) {
            dataList.clear()
            dataList.addAll(EquityDescItem.values().toMutableList())
        } else {
            // Both branches rebuild the list from all values in declaration order. This branch
            // then removes INVOICE, so INVOICE appears as the last row only when the URL is
            // non-empty.
            dataList.clear()
            dataList.addAll(EquityDescItem.values().toMutableList())
            dataList.remove(EquityDescItem.INVOICE)
        }

        if (!SelroRiaUtil.showSelroRia()) {
            val item = EquityDescItem.ID_PHOTO
            if (dataList.contains(item)) {
                dataList.remove(item)
            }
        }

        // Removing an entry that is not in the list leaves the list unchanged, so these filters do
        // not depend on one another.
        if (!PdfAiApolloUtil.showPdfAi()) {
            dataList.remove(EquityDescItem.PDF_AI_ANALYSIS)
        }

        // NO_AD is removed in every case. Example: with all three checks passing, the adapter
        // shows 21 of the 22 entries. With all three failing it shows 18, after INVOICE, ID_PHOTO,
        // PDF_AI_ANALYSIS and NO_AD are removed.
        val items = EquityDescItem.NO_AD
        if (dataList.contains(items)) {
            dataList.remove(items)
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // position indexes straight into dataList, so it must stay below getItemCount. Rows follow
        // the enum order that remains after filtering.
        val equityDescItem = dataList[position]
        holder.icon.setImageResource(equityDescItem.iconResId)
        holder.title.setText(equityDescItem.titleResId)
        holder.desc.setText(equityDescItem.descResId)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
       // Inflated with attachToRoot set to false because RecyclerView attaches the row itself.
       return ViewHolder(
            LayoutInflater.from(context).inflate(
                R.layout.item_equity_desc, parent, false
            )
        )
    }

    /**
     * Looks up the three row views once per holder, so binding only sets their content.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val icon: AppCompatImageView = itemView.findViewById(R.id.iv_equity_desc)
        val title: TextView = itemView.findViewById(R.id.tv_desc_title)
        val desc: TextView = itemView.findViewById(R.id.tv_desc)
    }

    /**
     * Declaration order is the display order. Each entry gives a drawable, a title string and a
     * description string. A new entry shows in every configuration unless init removes it.
     */
    enum class EquityDescItem(
        @DrawableRes val iconResId: Int,
        @StringRes val titleResId: Int,
        @StringRes val descResId: Int
    ) {
        CLOUD_STORAGE(com.evernote.android.multishotcamera.R.drawable.ic_equity_desc_cloud, R.string.amsc_equity_desc_title_three, R.string.amsc_equity_desc_three),
        /**
         * This entry is listed here but init removes it in every case, so it never appears as a
         * row.
         */
        NO_AD(com.evernote.android.multishotcamera.R.drawable.ic_equity_no_ad, R.string.amsc_vip_function_already_free_ad_title, R.string.amsc_vip_function_already_free_ad_desc),
        ID_PHOTO(com.evernote.android.multishotcamera.R.drawable.ic_equity_desc_id_photo, R.string.amsc_all_ql_dcp_person_draw_title_1, R.string.amsc_all_ql_dcp_person_draw_desc_1),
        PUZZLE(com.evernote.android.multishotcamera.R.drawable.ic_equity_desc_puzzle, R.string.amsc_all_ql_fuse_proof_puzzle, R.string.amsc_vip_function_title_puzzle),
        IMAGE_FILTER(
            R.drawable.vd_equity_desc_image_filter_v2,
            R.string.amsc_equity_desc_image_filter_title,
            R.string.amsc_equity_desc_image_filter
        ),

        FORMAT_CONVERSION(com.evernote.android.multishotcamera.R.drawable.ic_equity_desc_format_conversion, R.string.amsc_equity_desc_title_four, R.string.amsc_equity_desc_four),
        PICTURE_TO_EXCEL_EXPORT(
            com.evernote.android.multishotcamera.R.drawable.ic_equity_desc_picture_to_excel_export,
            R.string.amsc_equity_desc_picture_to_excel_export_title,
            R.string.amsc_equity_desc_picture_to_excel_export_des
        ),
        OCR(com.evernote.android.multishotcamera.R.drawable.ic_equity_desc_ocr, R.string.amsc_all_ql_extract_tit_1, R.string.amsc_all_ql_extract_desc_1),
        ERASE_WRITE(com.evernote.android.multishotcamera.R.drawable.ic_equity_desc_erase_write, R.string.amsc_equity_desc_title_seven, R.string.amsc_equity_desc_Seven),
        PICTURE_TRANSLATION(com.evernote.android.multishotcamera.R.drawable.ic_equity_desc_picture_translation, R.string.amsc_equity_desc_title_eight, R.string.amsc_equity_desc_eight),
        PDF_AI_ANALYSIS(com.evernote.android.multishotcamera.R.drawable.ic_equity_desc_pdf_ai, R.string.amsc_vip_function_pdf_ai_analysis_payment_title, R.string.amsc_vip_function_pdf_ai_analysis_payment_content),
        CERTIFICATE(com.evernote.android.multishotcamera.R.drawable.ic_equity_desc_certificate, R.string.amsc_equity_desc_title_ten, R.string.amsc_equity_desc_ten),
        ADD_WATER_MARK(com.evernote.android.multishotcamera.R.drawable.ic_equity_desc_add_water_mark, R.string.amsc_equity_desc_title_one, R.string.amsc_equity_desc_one),
        LOCAL_SEVEN(com.evernote.android.multishotcamera.R.drawable.ic_equity_desc_local_seven, R.string.amsc_equity_desc_title_two, R.string.amsc_equity_desc_two),
        UPLOAD_LIMIT(com.evernote.android.multishotcamera.R.drawable.ic_equity_desc_upload_limit, R.string.amsc_equity_desc_title_six, R.string.amsc_equity_desc_six),
        REMOVE_WATER_MARK(com.evernote.android.multishotcamera.R.drawable.ic_equity_desc_remove_water_mark, R.string.amsc_all_ql_del_watermark, R.string.amsc_all_ql_del_watermark_desc),
        SIGNATURE(com.evernote.android.multishotcamera.R.drawable.ic_equity_desc_signature, R.string.amsc_equity_desc_title_nine, R.string.amsc_equity_desc_nine),
        IMAGE_ANNOTATE(com.evernote.android.multishotcamera.R.drawable.ic_equity_desc_image_annotate, R.string.amsc_equity_desc_title_five, R.string.amsc_equity_desc_five),
        PDF_ANNOTATE(com.evernote.android.multishotcamera.R.drawable.ic_equity_desc_pdf_annotate, R.string.amsc_vip_function_pdf_annotate_payment_title, R.string.amsc_vip_function_pdf_annotate_payment_content),
        PASSCODE_LOCK(com.evernote.android.multishotcamera.R.drawable.ic_equity_desc_passcode_look, R.string.amsc_mine_passcode_lock, R.string.amsc_mine_passcode_lock_desc),
        FILE_LIMIT(com.evernote.android.multishotcamera.R.drawable.ic_equity_desc_file_limit, R.string.amsc_equity_desc_title_limit_eight, R.string.amsc_equity_desc_limit_eight),
        /**
         * INVOICE is the last entry, so when present it is always the final row.
         */
        INVOICE(com.evernote.android.multishotcamera.R.drawable.ic_equity_desc_invoice, R.string.amsc_bill, R.string.amsc_bill_desc)
    }
}
