/*
 * Renders the benefits table for MoreEquityActivity. Position 0 is a fixed header with the free
 * and non-free column labels. Every later position shows the EntityBean at items[position - 1], so
 * the item count is the list size plus one. Each entity row is first reset to blank text columns.
 * Its name is then compared with localized strings to pick a title and either formatted text
 * (sizes, OCR counts, days) or yes/no icons for boolean values. Entity rows alternate background
 * color by position parity. The activity calls setItems once the server reply is parsed; until
 * then only the header is shown.
 */
package com.obnevio.scanner.equity

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.obnevio.scannable.R
import com.obnevio.scanner.model.EntityBean

class MoreEquityAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Starts empty, so getItemCount returns 1 and only the header is drawn before data arrives.
     */
    private var items: ArrayList<EntityBean> = ArrayList()

    /**
     * Switches the free column from text to icon; true picks the yes drawable and false the no
     * drawable.
     */
    private fun showFreeIcon(holder: ViewHolder, flag: Boolean) {
        holder.freeText.visibility = View.GONE
        holder.freeIcon.visibility = View.VISIBLE
        if (flag) {
            holder.freeIcon.setImageResource(R.drawable.ic_more_equity_yes)
        } else {
            holder.freeIcon.setImageResource(R.drawable.ic_more_equity_no)
        }
    }

    /**
     * Passing null gives an empty visible text column, which onBindViewHolder uses to clear
     * recycled rows.
     */
    private fun showFreeText(holder: ViewHolder, freeText: String?) {
        holder.freeText.visibility = View.VISIBLE
        holder.freeIcon.visibility = View.GONE
        holder.freeText.text = freeText
    }

    /**
     * Same toggle as showFreeIcon, but for the non-free column.
     */
    private fun showNoFreeIcon(holder: ViewHolder, flag: Boolean) {
        holder.noFreeText.visibility = View.GONE
        holder.noFreeIcon.visibility = View.VISIBLE
        holder.noFreeIcon.visibility
        if (flag) {
            holder.noFreeIcon.setImageResource(R.drawable.ic_more_equity_yes)
        } else {
            holder.noFreeIcon.setImageResource(R.drawable.ic_more_equity_no)
        }
    }

    private fun showNoFreeText(holder: ViewHolder, noFreeText: String?) {
        holder.noFreeText.visibility = View.VISIBLE
        holder.noFreeIcon.visibility = View.GONE
        holder.noFreeText.text = noFreeText
    }

    /**
     * Exact, case-sensitive match, so "True" or " true" is rejected and the row keeps blank
     * columns.
     */
    private fun isBooleanText(text: String?): Boolean {
        return "true" == text || "false" == text
    }

    /**
     * Stores the caller's list by reference without copying and redraws every row, header
     * included.
     */
    fun setItems(items: ArrayList<EntityBean>) {
        this.items = items
        notifyDataSetChanged()
    }

    /**
     * The extra 1 is the header; an empty list still yields one row.
     */
    override fun getItemCount(): Int {
        return items.size + 1
    }

    /**
     * Type 0 is the header and type 1 is an entity row. Separate types keep RecyclerView from
     * reusing a header holder for an entity row.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == 0) 0 else 1
    }


    /**
     * Both view types inflate the same layout; the type only steers how onBindViewHolder fills it.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_more_equity, parent, false)
        return ViewHolder(view)
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // This cast holds because onCreateViewHolder only ever returns this ViewHolder.
        holder as ViewHolder
        when (getItemViewType(position)) {
            0 -> {
                // The header shows text labels in both columns and hides both icons, overriding
                // whatever state a recycled view held.
                holder.title.text = context.getString(R.string.scanner_equity_detial)
                holder.freeText.visibility = View.VISIBLE
                holder.freeIcon.visibility = View.GONE
                holder.freeText.text = context.getString(R.string.scanner_equity_free)
                holder.noFreeText.visibility = View.VISIBLE
                holder.noFreeIcon.visibility = View.GONE
                holder.noFreeText.text = context.getString(R.string.scanner_equity_nofree)
            }
            1 -> {
                // Subtracts the header offset: position 1 reads items[0].
                val entityBean: EntityBean = items[position - 1]
                holder.title.text = entityBean.name
                // The reset is needed because holders are recycled. Without it, a row that matches
                // no branch, or a boolean row with invalid values, would keep the icons or text of
                // the item previously bound to this view.
                showFreeText(holder, null)
                showNoFreeText(holder, null)
                // Rows are matched by comparing the server name with localized strings. A name
                // that matches no branch keeps its raw name as the title and blank columns.
                when {

                    // NO_FREE is integer-divided by 1024 before the G format, so "2048" shows 2
                    // and "1536" shows 1. The value must parse as an Int, or toInt throws. FREE is
                    // passed unchanged to the M format.
                    entityBean.name == context.getString(R.string.scanner_equity_monthly_flow) -> {

                        holder.title.text = context.getString(R.string.scanner_equity_quota_title) // 标题
                        val freeText = context.getString(R.string.scanner_equity_more_classifier_note_size_m, entityBean.values.FREE.value)
                        showFreeText(holder, freeText)
                        val noFreeText = context.getString(R.string.scanner_equity_more_classifier_note_size_g, (entityBean.values.NO_FREE.value.toInt() / 1024).toString())
                        showNoFreeText(holder, noFreeText)
                    }
                    // Both values go straight into the M size format, with no unit conversion.
                    entityBean.name == context.getString(R.string.scanner_equity_note_with_resource_size) -> {

                        holder.title.text = context.getString(R.string.scanner_equity_note_resource_title) // 标题
                        val freeText = context.getString(R.string.scanner_equity_more_classifier_note_size_m, entityBean.values.FREE.value)
                        showFreeText(holder, freeText)
                        val noFreeText = context.getString(R.string.scanner_equity_more_classifier_note_size_m, entityBean.values.NO_FREE.value)
                        showNoFreeText(holder, noFreeText)
                    }
                    // Free and non-free counts use two different format strings.
                    entityBean.name == context.getString(R.string.scanner_equity_ocr) -> {

                        holder.title.text = context.getString(R.string.scanner_equity_ocr_title) // 标题
                        val freeText = context.getString(R.string.scanner_equity_more_classifier_ocr_free, entityBean.values.FREE.value)
                        showFreeText(holder, freeText)
                        val noFreeText = context.getString(R.string.scanner_equity_more_classifier_ocr_no_free, entityBean.values.NO_FREE.value)
                        showNoFreeText(holder, noFreeText)
                    }
                    entityBean.name == context.getString(R.string.scanner_equity_passcode_lock) -> {

                        holder.title.text = context.getString(R.string.scanner_equity_pass_code_title) // 标题
                        // Icons are set only when both values are exactly "true" or "false";
                        // otherwise the columns are left blank.
                        if (isBooleanText(entityBean.values.FREE.value) && isBooleanText(entityBean.values.NO_FREE.value)) {
                            showFreeIcon(holder, entityBean.values.FREE.value.toBoolean())
                            showNoFreeIcon(holder, entityBean.values.NO_FREE.value.toBoolean())
                        }
                    }
                    // The title is not replaced, so the row shows the raw name. That name equals
                    // the localized e-signature string, because the activity inserts this row
                    // under it.
                    entityBean.name == context.getString(R.string.scanner_equity_esignature) -> {

                        if (isBooleanText(entityBean.values.FREE.value) && isBooleanText(entityBean.values.NO_FREE.value)) {
                            showFreeIcon(holder, entityBean.values.FREE.value.toBoolean())
                            showNoFreeIcon(holder, entityBean.values.NO_FREE.value.toBoolean())
                        }
                    }
                    entityBean.name == context.getString(R.string.scanner_equity_card_scan_mode) -> {

                        holder.title.text = context.getString(R.string.scanner_equity_card_scan_mode_title) // 标题
                        if (isBooleanText(entityBean.values.FREE.value) && isBooleanText(entityBean.values.NO_FREE.value)) {
                            showFreeIcon(holder, entityBean.values.FREE.value.toBoolean())
                            showNoFreeIcon(holder, entityBean.values.NO_FREE.value.toBoolean())
                        }
                    }
                    entityBean.name == context.getString(R.string.scanner_equity_remove_water_mark) -> {

                        holder.title.text = context.getString(R.string.scanner_equity_remove_water_mark_title) // 标题
                        if (isBooleanText(entityBean.values.FREE.value) && isBooleanText(entityBean.values.NO_FREE.value)) {
                            showFreeIcon(holder, entityBean.values.FREE.value.toBoolean())
                            showNoFreeIcon(holder, entityBean.values.NO_FREE.value.toBoolean())
                        }
                    }
                    entityBean.name == context.getString(R.string.scanner_equity_safe_water_mark) -> {

                        holder.title.text = context.getString(R.string.scanner_equity_safe_water_mark_title) // 标题
                        if (isBooleanText(entityBean.values.FREE.value) && isBooleanText(entityBean.values.NO_FREE.value)) {
                            showFreeIcon(holder, entityBean.values.FREE.value.toBoolean())
                            showNoFreeIcon(holder, entityBean.values.NO_FREE.value.toBoolean())
                        }
                    }
                    // Both columns share the days format, with the raw values substituted.
                    entityBean.name == context.getString(R.string.scanner_equity_save_recent_days) -> {

                        holder.title.text = context.getString(R.string.scanner_equity_save_recent_days_title) // 标题
                        val freeText = context.getString(R.string.scanner_equity_more_classifier_stage_days, entityBean.values.FREE.value)
                        showFreeText(holder, freeText)
                        val noFreeText = context.getString(R.string.scanner_equity_more_classifier_stage_days, entityBean.values.NO_FREE.value)
                        showNoFreeText(holder, noFreeText)
                    }
                }
                // Only entity rows get a color; the header keeps the layout background. Position
                // 1, the first entity, is odd and gets the second color, while position 2 gets the
                // first.
                if (position % 2 == 0) {
                    holder.container.setBackgroundColor(Color.parseColor("#ff26a7c7"))
                } else {
                    holder.container.setBackgroundColor(Color.parseColor("#FF2DBEDA"))
                }
            }
        }
    }


    /**
     * Looks up all six child views once per inflated row, so binding does no repeated findViewById
     * calls.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val container: LinearLayout = itemView.findViewById(R.id.container_item_more_equity)
        val title: TextView = itemView.findViewById(R.id.title)
        val freeText: TextView = itemView.findViewById(R.id.tv_free)
        val freeIcon: ImageView = itemView.findViewById(R.id.iv_free)
        val noFreeText: TextView = itemView.findViewById(R.id.tv_no_free)
        val noFreeIcon: ImageView = itemView.findViewById(R.id.iv_no_free)
    }
}
