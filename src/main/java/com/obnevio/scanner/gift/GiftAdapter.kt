/*
 * Shows a list of assigned gifts, one row per AssignGift, each styled by its sku type and labelled
 * by its status. setData replaces the whole list and refreshes every row. onBindViewHolder first
 * applies type-specific background, icon, title and colours, then status-specific text and arrow
 * visibility, which can override the status colour. Tapping a row's status text goes through
 * onGiftClick to handleGiftClick, which copies the code and opens redeemable gifts, or shows a
 * toast for redeemed and expired ones.
 */
package com.obnevio.scanner.gift

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.ui.setTextColorRes
import com.evernote.android.multishotcamera.R
import com.evernote.ui.helper.AppHelper
import com.evernote.util.ToastUtils
import com.obnevio.scanner.model.AssignGift
import com.obnevio.scanner.model.GiftStatus
import com.obnevio.scanner.model.GiftType

class GiftAdapter : RecyclerView.Adapter<GiftAdapter.ViewHolder>() {

    /**
     * Field names do not match their views: getIcon returns the iv_icon image, getTitle the
     * tv_title text and getStatus the tv_status text, so go by the getters and the view ids.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val statusView: ImageView = itemView.findViewById(R.id.iv_icon)
        private val iconView: TextView = itemView.findViewById(R.id.tv_title)
        private val arrowView: ImageView = itemView.findViewById(R.id.iv_arrow)
        private val titleView: TextView = itemView.findViewById(R.id.tv_status)

        fun getArrow(): ImageView {
            return arrowView
        }

        fun getIcon(): ImageView {
            return statusView
        }

        fun getStatus(): TextView {
            return titleView
        }

        fun getTitle(): TextView {
            return iconView
        }
    }

    private val gifts = mutableListOf<AssignGift>()

    /**
     * Copies the list into the adapter's own storage and redraws every row, since items are not
     * diffed.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun setData(list: List<AssignGift>) {
        gifts.clear()
        gifts.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_gift, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val gift = gifts[position]
        val context = holder.itemView.context
        // Day count formatted into the title. It falls back to 7 when the expression yields null:
        // a gift with no sku info shows 7, and one whose sku day is 30 shows 30.
        val day = gift.giftSkuInfo?.day ?: 7

        // The type picks the background, icon and title string, plus one colour shared by title,
        // status and arrow. A null or unlisted type sets none of these, so a recycled row keeps
        // what its previous gift set.
        when (gift.giftSkuInfo?.type) {
            GiftType.YXBJ -> {
                holder.itemView.setBackgroundResource(R.drawable.amsc_gift_first_bg)

                holder.getIcon().setImageResource(R.drawable.amsc_yxbj)
                holder.getTitle().text = context.getString(R.string.amsc_gift_year_bg, day)
                holder.getTitle().setTextColorRes(R.color.amsc_black_color)
                holder.getStatus().setTextColorRes(R.color.amsc_black_color)

                holder.getArrow().setColorFilter(ContextCompat.getColor(context, R.color.amsc_black_color))
            }
            GiftType.TIME -> {
                holder.itemView.setBackgroundResource(R.drawable.amsc_gift_first_bg)

                holder.getIcon().setImageResource(R.drawable.amsc_time)
                holder.getTitle().text = context.getString(R.string.amsc_gift_time_card, day)
                holder.getTitle().setTextColorRes(R.color.amsc_green_color)
                holder.getStatus().setTextColorRes(R.color.amsc_green_color)

                holder.getArrow().setColorFilter(ContextCompat.getColor(context, R.color.amsc_green_color))
            }
            GiftType.COLLECTOR -> {
                holder.itemView.setBackgroundResource(R.drawable.amsc_gift_collector_bg)

                holder.getIcon().setImageResource(R.drawable.amsc_collector)
                holder.getTitle().text = context.getString(R.string.amsc_gift_stamp, day)
                holder.getTitle().setTextColorRes(R.color.amsc_brown_color)
                holder.getStatus().setTextColorRes(R.color.amsc_brown_color)

                holder.getArrow().setColorFilter(ContextCompat.getColor(context, R.color.amsc_brown_color))
            }
            else -> {
                // do nothing.
            }
        }

        // Runs after the type block. REDEEMED and EXPIRED override the status colour with gray and
        // hide the arrow, while INIT and RECEIVED keep the type colour and show the arrow.
        when (gift.status) {
            GiftStatus.INIT,
            GiftStatus.RECEIVED -> {
                holder.getStatus().setText(R.string.amsc_gift_status_redeem)
                holder.getArrow().visibility = View.VISIBLE
            }
            GiftStatus.REDEEMED -> {
                holder.getStatus().setText(R.string.amsc_gift_i_know)
                holder.getStatus().setTextColorRes(R.color.amsc_gray_c)
                holder.getArrow().visibility = View.GONE
            }
            GiftStatus.EXPIRED -> {
                holder.getStatus().setText(R.string.amsc_gift_status_expired)
                holder.getStatus().setTextColorRes(R.color.amsc_gray_c)
                holder.getArrow().visibility = View.GONE
            }
            else -> {
                // do nothing.
            }
        }

        // Captures this position's gift and context at bind time. The listener is replaced on
        // every bind, so a recycled row acts on the gift it currently shows.
        holder.getStatus().setOnClickListener { onGiftClick(context, gift, it) }
    }

    private fun onGiftClick(context: Context, gift: AssignGift, view: View) {
        handleGiftClick(context, gift)
    }

    /**
     * For INIT or RECEIVED gifts, the gift code is copied to the clipboard before GiftManager
     * opens the gift by sku type, and without sku info only the copy happens. REDEEMED and EXPIRED
     * only show a toast, and any other status does nothing.
     */
    private fun handleGiftClick(context: Context, gift: AssignGift) {
        when (gift.status) {
            GiftStatus.INIT,
            GiftStatus.RECEIVED -> {
                AppHelper.copyToClipboard(context, gift.giftCode)
                gift.giftSkuInfo?.let { sku ->
                    GiftManager.openGift(context, sku.type)
                }
            }
            GiftStatus.REDEEMED -> {
                ToastUtils.showLong(R.string.amsc_gift_redeemed)
            }
            GiftStatus.EXPIRED -> {
                ToastUtils.showLong(R.string.amsc_gift_expired)
            }
            else -> {
                // do nothing.
            }
        }
    }

    override fun getItemCount(): Int {
        return gifts.size
    }

}
