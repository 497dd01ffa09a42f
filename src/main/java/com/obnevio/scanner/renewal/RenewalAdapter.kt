/*
 * Feeds a RecyclerView with three fixed rows, one per RenewalItem, each showing its index, a title
 * and a description. onCreateViewHolder inflates the row layout, ViewHolder looks up the three
 * text views once, and onBindViewHolder fills them from the item at that position by resolving its
 * string resource ids through the context.
 */
package com.obnevio.scanner.renewal

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.scannable.R

class RenewalAdapter(private val context: Context) : RecyclerView.Adapter<RenewalAdapter.ViewHolder>() {

    /**
     * The list is fixed at FIRST, SECOND and THIRD, so getItemCount is always 3.
     */
    private var items: ArrayList<RenewalItem> = arrayListOf(RenewalItem.FIRST, RenewalItem.SECOND, RenewalItem.THIRD)

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val positionText: TextView = itemView.findViewById(R.id.renewal_position)
        val title2: TextView = itemView.findViewById(R.id.renewal_title)
        val desc2: TextView = itemView.findViewById(R.id.renewal_desc)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        // The shown number is the zero-based position, so the first row reads 0 and the last reads
        // 2.
        holder.positionText.text = position.toString()
        holder.title2.text = context.getString(item.title)
        holder.desc2.text = context.getString(item.desc)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.item_renewal, parent, false)
        return ViewHolder(view)
    }

    // Title and description string resource ids for each renewal step
    enum class RenewalItem(var title: Int, var desc: Int) {
        FIRST(R.string.renewal_step_title, R.string.renewal_step_one_desc), SECOND(R.string.renewal_step_title, R.string.renewal_step_two_desc), THIRD(
                R.string.renewal_step_title, R.string.renewal_step_three_desc)
    }
}
