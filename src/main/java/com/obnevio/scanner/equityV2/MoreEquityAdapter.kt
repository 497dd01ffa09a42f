/*
 * Shows a table comparing free and premium benefits in a RecyclerView. Position 0 is a header row
 * of bold column labels, and each later position shows one EntityBean as a title plus a free
 * column and a premium column. Both row kinds use one layout and one ViewHolder, and only the bind
 * step tells them apart. Each column holds a text view and an icon view, and the bind helpers make
 * exactly one of the pair visible, as text or as a check or cross icon. setEntities replaces the
 * whole list and redraws every row.
 */
package com.obnevio.scanner.equityV2

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.evernote.android.multishotcamera.R
import com.obnevio.scanner.model.EntityBean
import java.util.ArrayList

/**
 * Needs a Context to load localized strings, drawables and the row layout; the adapter does not
 * keep any row state beyond the entity list.
 */
class MoreEquityAdapter(private val context: Context) :
        RecyclerView.Adapter<MoreEquityAdapter.ViewHolder>() {
    companion object {
        /**
         * The ordinal is used as the integer view type, so HEADER is 0 and ITEM is 1;
         * getItemViewType and onBindViewHolder both go through ordinal, so they stay in step if
         * the enum is reordered.
         */
        enum class ViewType {
            HEADER, ITEM
        }
    }

    /**
     * Starts empty, so before setEntities is called the list shows only the header row.
     */
    private var entities = ArrayList<EntityBean>()

    /**
     * Looks up all five views once per inflated row; for each column the text view and the icon
     * view are a pair, and the bind helpers keep only one of them visible at a time.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleView: TextView = itemView.findViewById(R.id.title)
        val freeTextView: TextView = itemView.findViewById(R.id.more_equity_free_text)
        val freeIconView: ImageView = itemView.findViewById(R.id.more_equity_free_icon)
        val noFreeTextView: TextView = itemView.findViewById(R.id.more_equity_no_free_text)
        val noFreeIconView: ImageView = itemView.findViewById(R.id.more_equity_no_free_icon)
    }

    /**
     * The extra one is the header at position 0, so an empty entity list still gives one row and
     * three entities give four.
     */
    override fun getItemCount(): Int {
        return this.entities.size + 1
    }

    /**
     * Separate view types make RecyclerView pool header holders apart from item holders, so the
     * 14sp bold labels and the drawable set in bindHeader are not reused for an item row.
     */
    override fun getItemViewType(position: Int): Int {
        return if (0 == position) {
            ViewType.HEADER.ordinal
        } else {
            ViewType.ITEM.ordinal
        }
    }

    /**
     * Dispatches on the same view type that getItemViewType reports, so position 0 never reaches
     * bindItem and never indexes entities with -1.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (ViewType.HEADER.ordinal == this.getItemViewType(position)) {
            this.bindHeader(holder, position)
        } else {
            this.bindItem(holder, position)
        }
    }

    /**
     * Puts both columns in text mode with the fixed header labels at 14sp bold, while item rows
     * use 12sp, so the header stands out.
     */
    private fun bindHeader(holder: ViewHolder, position: Int) {
        holder.titleView.text = context.getString(R.string.equity_header_benefits)
        holder.titleView.typeface = Typeface.DEFAULT_BOLD
        holder.titleView.textSize = 14f
        holder.freeTextView.visibility = View.VISIBLE
        holder.freeIconView.visibility = View.GONE
        holder.freeTextView.text = context.getString(R.string.equity_header_free)
        holder.freeTextView.typeface = Typeface.DEFAULT_BOLD
        holder.freeTextView.textSize = 14f
        holder.noFreeTextView.visibility = View.VISIBLE
        holder.noFreeIconView.visibility = View.GONE
        holder.noFreeTextView.text = context.getString(R.string.equity_header_premium)
        holder.noFreeTextView.typeface = Typeface.DEFAULT_BOLD
        holder.noFreeTextView.textSize = 14f
        // Puts the drawable at the left of the premium label at its own intrinsic size; nothing is
        // drawn on the other three sides.
        val drawable = ContextCompat.getDrawable(context, R.drawable.amsc_mine_vip_icon)
        holder.noFreeTextView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
    }

    /**
     * Rows are matched by comparing the entity name with localized strings, so a name matches only
     * if it equals the string for the current locale. A name that matches no branch gets only the
     * title, style and size set below, with both value columns cleared to empty text.
     */
    private fun bindItem(holder: ViewHolder, position: Int) {
        // Shifts by one because the header takes position 0: position 1 shows entities[0] and
        // position 3 shows entities[2].
        val entityBean = this.entities[position - 1]
        holder.titleView.text = entityBean.name
        holder.titleView.typeface = Typeface.DEFAULT
        holder.titleView.textSize = 12f
        // Resets both columns to visible empty text before any branch runs, so a recycled holder
        // that last showed check or cross icons does not carry them into this row; a branch that
        // binds nothing leaves the columns blank.
        this.bindFreeText(holder, "")
        this.bindNoFreeText(holder, "")
        val key = entityBean.name
        // Each condition loads its string again and the chain stops at the first equal one, so if
        // two keys resolve to the same text only the earlier branch ever runs.
        if (key == context.getString(R.string.amsc_id_photo_type)) {
            // 此处也将是否免费的情况展示到相应item
            if (this.isBooleanValue(entityBean.values.FREE.value)) {
                // Only FREE is checked here; if it is not exactly "true" or "false" the free
                // column stays blank, while the premium column always gets the fixed text below.
                this.bindFreeState(holder, entityBean.values.FREE.value.toBoolean())
            }
            this.bindNoFreeText(holder, context.getString(R.string.equity_no_free_unlimited_scans))
        } else if (key == context.getString(R.string.amsc_puzzle_type)) {
            // 此处也将是否免费的情况展示到相应item
            if (this.isBooleanValue(entityBean.values.FREE.value)
                    && this.isBooleanValue(entityBean.values.NO_FREE.value)) {
                // Both values must pass isBooleanValue or neither icon is set: FREE "true" with
                // NO_FREE "yes" leaves both columns as empty text.
                this.bindFreeState(holder, entityBean.values.FREE.value.toBoolean())
                this.bindNoFreeState(holder, entityBean.values.NO_FREE.value.toBoolean())
            }
        } else if (key == context.getString(R.string.amsc_image_filter_type)) {
            // The row title switches from the entity name to a separate localized title; the match
            // itself still uses the name.
            holder.titleView.text = context.getString(R.string.amsc_equity_desc_image_filter_title)
            // 此处也将是否免费的情况展示到相应item
            if (this.isBooleanValue(entityBean.values.FREE.value)
                    && this.isBooleanValue(entityBean.values.NO_FREE.value)) {
                this.bindFreeState(holder, entityBean.values.FREE.value.toBoolean())
                this.bindNoFreeState(holder, entityBean.values.NO_FREE.value.toBoolean())
            }
        } else if (key == context.getString(R.string.equity_no_ad_title)) {
            // 此处也将是否免费的情况展示到相应item
            if (this.isBooleanValue(entityBean.values.FREE.value)
                    && this.isBooleanValue(entityBean.values.NO_FREE.value)) {
                this.bindFreeState(holder, entityBean.values.FREE.value.toBoolean())
                this.bindNoFreeState(holder, entityBean.values.NO_FREE.value.toBoolean())
            }
        } else if (key == context.getString(R.string.equity_key_cloud_storage)) {
            holder.titleView.text = context.getString(R.string.equity_title_cloud_storage)
            // The raw FREE string goes into the MB format unchanged, so "200" is shown as given,
            // with no number parsing or unit change.
            val freeValue = context.getString(R.string.equity_value_size_mb, entityBean.values.FREE.value)
            this.bindFreeText(holder, freeValue)
            // Integer division by 1024 turns MB into whole GB and drops the remainder: "10240"
            // gives 10, "1536" gives 1 and "512" gives 0. A value that is not a whole number, such
            // as "" or "1.5", throws NumberFormatException while the row is bound.
            val noFreeValue = entityBean.values.NO_FREE.value.toInt() / 1024
            this.bindNoFreeText(holder, context.getString(R.string.equity_value_size_gb, noFreeValue.toString()))
        } else if (key == context.getString(R.string.equity_key_monthly_upload)) {
            holder.titleView.text = context.getString(R.string.equity_title_monthly_upload)
            val freeValue = context.getString(R.string.equity_value_size_mb, entityBean.values.FREE.value)
            this.bindFreeText(holder, freeValue)
            val noFreeValue = entityBean.values.NO_FREE.value.toInt() / 1024
            this.bindNoFreeText(holder, context.getString(R.string.equity_value_size_gb, noFreeValue.toString()))
        } else if (key == context.getString(R.string.equity_key_max_file_size)) {
            holder.titleView.text = context.getString(R.string.equity_title_max_file_size)
            val freeValue = context.getString(R.string.equity_value_size_mb, entityBean.values.FREE.value)
            this.bindFreeText(holder, freeValue)
            // Unlike the two rows above, both columns stay in MB, so NO_FREE is not parsed and any
            // string is accepted.
            val noFreeValue = context.getString(R.string.equity_value_size_mb, entityBean.values.NO_FREE.value)
            this.bindNoFreeText(holder, noFreeValue)
        } else if (key == context.getString(R.string.equity_key_devices)) {
            holder.titleView.text = context.getString(R.string.equity_title_devices)
            // The free and premium columns use separate format strings, with the raw count strings
            // passed as the format argument.
            val freeValue = context.getString(R.string.equity_value_free_devices, entityBean.values.FREE.value)
            this.bindFreeText(holder, freeValue)
            val noFreeValue = context.getString(R.string.equity_value_no_free_devices, entityBean.values.NO_FREE.value)
            this.bindNoFreeText(holder, noFreeValue)
        } else if (key == context.getString(R.string.equity_key_ocr_pages)) {
            holder.titleView.text = context.getString(R.string.equity_title_ocr_pages)
            val freeValue = context.getString(R.string.equity_value_free_pages, entityBean.values.FREE.value)
            this.bindFreeText(holder, freeValue)
            val noFreeValue = context.getString(R.string.equity_value_no_free_pages, entityBean.values.NO_FREE.value)
            this.bindNoFreeText(holder, noFreeValue)
        } else if (key == context.getString(R.string.equity_key_batch_scan)) {
            holder.titleView.text = context.getString(R.string.equity_title_batch_scan)
            // 此处也将是否免费的情况展示到相应item
            if (this.isBooleanValue(entityBean.values.FREE.value)
                    && this.isBooleanValue(entityBean.values.NO_FREE.value)) {
                this.bindFreeState(holder, entityBean.values.FREE.value.toBoolean())
                this.bindNoFreeState(holder, entityBean.values.NO_FREE.value.toBoolean())
            }
        } else if (key == context.getString(R.string.equity_key_ad_free)) {
            // 此处也将是否免费的情况展示到相应item
            if (this.isBooleanValue(entityBean.values.FREE.value)
                    && this.isBooleanValue(entityBean.values.NO_FREE.value)) {
                this.bindFreeState(holder, entityBean.values.FREE.value.toBoolean())
                this.bindNoFreeState(holder, entityBean.values.NO_FREE.value.toBoolean())
            }
        } else if (key == context.getString(R.string.equity_key_pdf_password)) {
            // 此处也将是否免费的情况展示到相应item
            if (this.isBooleanValue(entityBean.values.FREE.value)
                    && this.isBooleanValue(entityBean.values.NO_FREE.value)) {
                this.bindFreeState(holder, entityBean.values.FREE.value.toBoolean())
                this.bindNoFreeState(holder, entityBean.values.NO_FREE.value.toBoolean())
            }
        } else if (key == context.getString(R.string.equity_key_hd_export)) {
            // 此处也将是否免费的情况展示到相应item
            if (this.isBooleanValue(entityBean.values.FREE.value)
                    && this.isBooleanValue(entityBean.values.NO_FREE.value)) {
                this.bindFreeState(holder, entityBean.values.FREE.value.toBoolean())
                this.bindNoFreeState(holder, entityBean.values.NO_FREE.value.toBoolean())
            }
        } else if (key == context.getString(R.string.equity_key_remove_watermark)) {
            holder.titleView.text = context.getString(R.string.equity_title_remove_watermark)
            // 此处也将是否免费的情况展示到相应item
            if (this.isBooleanValue(entityBean.values.FREE.value)
                    && this.isBooleanValue(entityBean.values.NO_FREE.value)) {
                this.bindFreeState(holder, entityBean.values.FREE.value.toBoolean())
                this.bindNoFreeState(holder, entityBean.values.NO_FREE.value.toBoolean())
            }
        } else if (key == context.getString(R.string.equity_key_handwriting_removal)) {
            holder.titleView.text = context.getString(R.string.equity_title_handwriting_removal)
            // 此处也将是否免费的情况展示到相应item
            if (this.isBooleanValue(entityBean.values.FREE.value)
                    && this.isBooleanValue(entityBean.values.NO_FREE.value)) {
                this.bindFreeState(holder, entityBean.values.FREE.value.toBoolean())
                this.bindNoFreeState(holder, entityBean.values.NO_FREE.value.toBoolean())
            }
        } else if (key == context.getString(R.string.equity_key_table_recognition)) {
            holder.titleView.text = context.getString(R.string.equity_title_table_recognition)
            // 此处也将是否免费的情况展示到相应item
            if (this.isBooleanValue(entityBean.values.FREE.value)
                    && this.isBooleanValue(entityBean.values.NO_FREE.value)) {
                this.bindFreeState(holder, entityBean.values.FREE.value.toBoolean())
                this.bindNoFreeState(holder, entityBean.values.NO_FREE.value.toBoolean())
            }
        } else if (key == context.getString(R.string.equity_key_pdf_convert_uses)) {
            holder.titleView.text = context.getString(R.string.equity_title_pdf_convert_uses)
            // Only the free column shows a count; the premium column always shows the fixed
            // unlimited-times text, whatever NO_FREE holds.
            val freeValue = context.getString(R.string.equity_value_free_times, entityBean.values.FREE.value)
            this.bindFreeText(holder, freeValue)
            this.bindNoFreeText(holder, context.getString(R.string.equity_no_free_unlimited_times))
        } else if (key == context.getString(R.string.equity_key_certificate_scan)) {
            holder.titleView.text = context.getString(R.string.equity_title_certificate_scan)
            // 此处也将是否免费的情况展示到相应item
            if (this.isBooleanValue(entityBean.values.FREE.value)) {
                // As in the first branch, only FREE decides the icon and the premium column is
                // fixed text.
                this.bindFreeState(holder, entityBean.values.FREE.value.toBoolean())
            }
            this.bindNoFreeText(holder, context.getString(R.string.equity_no_free_unlimited))
        } else if (key == context.getString(R.string.equity_key_id_photo)) {
            holder.titleView.text = context.getString(R.string.equity_title_id_photo)
            // 此处也将是否免费的情况展示到相应item
            if (this.isBooleanValue(entityBean.values.FREE.value)) {
                this.bindFreeState(holder, entityBean.values.FREE.value.toBoolean())
            }
            this.bindNoFreeText(holder, context.getString(R.string.equity_no_free_unlimited))
        } else if (key == context.getString(R.string.equity_key_translate)) {
            holder.titleView.text = context.getString(R.string.equity_title_translate)
            // 此处也将是否免费的情况展示到相应item
            if (this.isBooleanValue(entityBean.values.FREE.value)
                    && this.isBooleanValue(entityBean.values.NO_FREE.value)) {
                this.bindFreeState(holder, entityBean.values.FREE.value.toBoolean())
                this.bindNoFreeState(holder, entityBean.values.NO_FREE.value.toBoolean())
            }
        } else if (key == context.getString(R.string.equity_key_export_word)) {
            holder.titleView.text = context.getString(R.string.equity_title_export_word)
            // 此处也将是否免费的情况展示到相应item
            if (this.isBooleanValue(entityBean.values.FREE.value)
                    && this.isBooleanValue(entityBean.values.NO_FREE.value)) {
                this.bindFreeState(holder, entityBean.values.FREE.value.toBoolean())
                this.bindNoFreeState(holder, entityBean.values.NO_FREE.value.toBoolean())
            }
        } else if (key == context.getString(R.string.equity_key_pdf_sign)) {
            holder.titleView.text = context.getString(R.string.equity_title_pdf_sign)
            // 此处也将是否免费的情况展示到相应item
            if (this.isBooleanValue(entityBean.values.FREE.value)
                    && this.isBooleanValue(entityBean.values.NO_FREE.value)) {
                this.bindFreeState(holder, entityBean.values.FREE.value.toBoolean())
                this.bindNoFreeState(holder, entityBean.values.NO_FREE.value.toBoolean())
            }
        }
    }

    /**
     * Switches the free column to icon mode by hiding its text: true shows the blue check and
     * false shows the grey cross.
     */
    private fun bindFreeState(holder: ViewHolder, enable: Boolean) {
        holder.freeTextView.visibility = View.GONE
        holder.freeIconView.visibility = View.VISIBLE
        if (enable) {
            holder.freeIconView.setImageResource(R.drawable.ic_more_equity_yes_blue)
        } else {
            holder.freeIconView.setImageResource(R.drawable.ic_more_equity_no_grey)
        }
    }

    /**
     * Switches the free column back to text mode and sets bold 12sp each time, because a recycled
     * holder may have last been in icon mode.
     */
    private fun bindFreeText(holder: ViewHolder, text: String) {
        holder.freeTextView.visibility = View.VISIBLE
        holder.freeIconView.visibility = View.GONE

        holder.freeTextView.text = text
        holder.freeTextView.typeface = Typeface.DEFAULT_BOLD
        holder.freeTextView.textSize = 12f
    }

    /**
     * Mirrors bindFreeState for the premium column, hiding its text and showing the check or cross
     * icon.
     */
    private fun bindNoFreeState(holder: ViewHolder, enable: Boolean) {
        holder.noFreeTextView.visibility = View.GONE
        holder.noFreeIconView.visibility = View.VISIBLE

        if (View.GONE == holder.noFreeIconView.visibility) {
        }

        // The image is set on every call, so a recycled holder's old icon is always replaced.
        if (enable) {
            holder.noFreeIconView.setImageResource(R.drawable.ic_more_equity_yes_blue)
        } else {
            holder.noFreeIconView.setImageResource(R.drawable.ic_more_equity_no_grey)
        }
    }

    /**
     * Mirrors bindFreeText for the premium column; with an empty string it gives the blank cell
     * that bindItem starts from.
     */
    private fun bindNoFreeText(holder: ViewHolder, text: String) {
        holder.noFreeTextView.visibility = View.VISIBLE
        holder.noFreeIconView.visibility = View.GONE
        holder.noFreeTextView.text = text
        holder.noFreeTextView.typeface = Typeface.DEFAULT_BOLD
        holder.noFreeTextView.textSize = 12f
    }

    /**
     * Ignores viewType: header and item rows inflate the same layout and differ only in how they
     * are bound.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(this.context).inflate(R.layout.item_more_equity, parent,
                false)
        return ViewHolder(view)
    }

    /**
     * Keeps the passed list object as the data source rather than adding to the old one.
     */
    fun setEntities(list: ArrayList<EntityBean>) {
        this.entities = list
        // Rebinds every row, the header included, since the list may have changed in size and
        // content.
        this.notifyDataSetChanged()
    }

    /**
     * Accepts only the exact lowercase words, so "TRUE", " true" and null all fail; this gate runs
     * before toBoolean so that a row with other values shows no icon.
     */
    private fun isBooleanValue(string: String?): Boolean {
        return "true" == string || "false" == string
    }
}
