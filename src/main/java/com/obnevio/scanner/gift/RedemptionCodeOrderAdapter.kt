/*
 * Binds a list of orders to rows that show a title, a creation time and a gift-code expiry date.
 * Each row also holds a nested list of the order's gifts, drawn by a GiftAdapter. One footer row
 * always follows the orders. setData replaces the whole list and redraws every row. Footer holders
 * are created from their own layout and bound to nothing.
 */
package com.obnevio.scanner.gift

import android.annotation.SuppressLint
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evernote.ui.helper.AppHelper
import com.obnevio.scanner.model.OrdersWithAssignGift
import java.text.SimpleDateFormat

class RedemptionCodeOrderAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        private const val TYPE_ITEM = 0
        private const val TYPE_FOOTER = 1
    }

    private var orders = emptyList<OrdersWithAssignGift>()

    /**
     * Both formatters use the default locale. The full timestamp is used for the order's creation
     * time, and the date-only form for the code expiry.
     */
    private val dateTimeFormat = SimpleDateFormat("yyyy.MM.dd HH:mm")

    private val dateFormat = SimpleDateFormat("yyyy.MM.dd")

    override fun getItemCount(): Int {
        // One extra row is added for the footer. With 3 orders the count is 4: positions 0–2 are
        // items and position 3 is the footer. An empty list yields only the footer.
        return orders.size + 1
    }

    // The position after the last order is the footer.
    override fun getItemViewType(position: Int): Int {
        return if (position in 0..(orders.size - 1)) {
            TYPE_ITEM
        } else {
            TYPE_FOOTER
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Footer holders carry no data. Returning here also keeps orders[position] from being read
        // at the footer position, which is one past the last index.
        if (holder !is ViewHolder) {
            return
        }
        val item = orders[position]
        holder.titleView.text = item.orderTitle
        holder.timeView.text = dateTimeFormat.format(item.orderCreated)
        holder.expirationView.text = holder.itemView.context.getString(R.string.yx_redeem_code_expiration, dateFormat.format(item.giftCodeExpireAt))

        // Holders are recycled, so the nested GiftAdapter and its 5dp gap decoration are attached
        // once, on a holder's first bind. Later binds only hand the existing adapter new gifts.
        val adapter = (holder.giftRecyclerView.adapter as? GiftAdapter)
        var realAdapter = adapter
        if (holder.giftRecyclerView.adapter == null) {
            realAdapter = GiftAdapter()
            holder.giftRecyclerView.adapter = realAdapter
            holder.giftRecyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    if (parent.getChildAdapterPosition(view) != 0) {
                        outRect.top = AppHelper.dpToPx(5f)
                    }
                }
            })
        }
        realAdapter?.setData(item.assignGifts)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == TYPE_ITEM) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_redemption_code_order, parent, false)
            return ViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_redemption_code_order_footer, parent, false)
            return FooterViewHolder(view)
        }
    }

    /**
     * Swaps in the new list reference and redraws all rows, including the footer, without
     * computing per-item changes.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun setData(list: List<OrdersWithAssignGift>) {
        this.orders = list
        notifyDataSetChanged()
    }

    class ViewHolder(itemView: View) :RecyclerView.ViewHolder(itemView) {
        val titleView: TextView = itemView.findViewById(R.id.tv_order_title)
        val timeView: TextView = itemView.findViewById(R.id.tv_order_time)
        val expirationView: TextView = itemView.findViewById(R.id.tv_expiration_tips)
        val giftRecyclerView: RecyclerView = itemView.findViewById(R.id.rv_gift)
    }

    class FooterViewHolder(itemView: View): RecyclerView.ViewHolder(itemView)

}
