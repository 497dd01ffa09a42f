/*
 * Builds the single header row of a RecyclerView, which holds the user's avatar and name, a
 * premium or free badge chosen from the scanner user's level, an upgrade or renew button, and a
 * nested list of gifts. Gifts arrive through setGifts, which copies them and asks RecyclerView to
 * rebind position 0. Each bind reads account and user state from singletons and hands the gift
 * list to a GiftAdapter kept in the row's inner RecyclerView. Button taps go to a Listener, which
 * must be set through setListener before taps have any effect.
 */
package com.obnevio.scanner.equityV2

import android.graphics.Rect
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import avatar.AvatarNameBinder
import com.evernote.android.multishotcamera.R
import com.evernote.ui.avatar.AvatarImageView
import com.evernote.ui.helper.AppHelper
import com.evernote.util.ServiceLocator
import com.obnevio.library.ocr.bean.ScannerUserLevel
import com.obnevio.scanner.gift.GiftAdapter
import com.obnevio.scanner.model.AssignGift
import scanner.user.ScannerUserManager

class MoreEquityHeaderAdapter : RecyclerView.Adapter<MoreEquityHeaderAdapter.VH>() {

    /**
     * Adapter-owned copy of the gifts last passed to setGifts. It starts empty, so the gift
     * section stays hidden until setGifts supplies at least one item.
     */
    private val gifts = mutableListOf<AssignGift>()

    interface Listener {
        fun onUpgradeClick()
        fun onCouponClick()
    }

    /**
     * Stays null until setListener is called. Both tap handlers use a safe call, so taps before
     * then do nothing.
     */
    private var listener: Listener? = null

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_more_equity_header, parent, false)
        return VH(view)
    }

    /**
     * Everything is read again from singletons on each bind, so a rebind through
     * notifyItemChanged(0) picks up fresh membership state as well as new gifts.
     */
    override fun onBindViewHolder(holder: VH, position: Int) {
        val currentUser = ServiceLocator.accountManager().activeOrDefault
        // When the active account is not sync-ready the bind stops here. Avatar, badge, buttons
        // and gift section then stay as the inflated layout or the previous bind left them.
        if (!currentUser.isSyncReady) {
            return
        }

        val avatarNameBinder = AvatarNameBinder
        avatarNameBinder.bindAvatar(holder.avatar())
        avatarNameBinder.bindName(holder.name())

        val scannerUser = ScannerUserManager.getInstance().getScannerUser()
        // Only a non-null scanner user whose level equals ADVANCED's level gets the premium
        // styling. A null user or any other level falls through to the free branch.
        if (scannerUser != null && scannerUser.level == ScannerUserLevel.ADVANCED.level) {
            val premiumTag = holder.vipInfo()
            premiumTag.background = ContextCompat.getDrawable(premiumTag.context, R.drawable.amsc_premium_tag)
            premiumTag.text = premiumTag.resources.getString(R.string.amsc_account_info_premium)
            premiumTag.setTextColor(ContextCompat.getColor(premiumTag.context, R.color.amsc_yellow_color))
            premiumTag.setCompoundDrawablesWithIntrinsicBounds(
                ContextCompat.getDrawable(premiumTag.context, R.drawable.amsc_tab_premium_selected),
                null,
                null,
                null
            )

            holder.expires().visibility = View.VISIBLE
            // An empty or null npd shows the generic premium description. Otherwise npd's text is
            // passed as the format argument of amsc_account_expires.
            if (TextUtils.isEmpty(scannerUser.npd)) {
                holder.expires().setText(R.string.amsc_account_premium_desc)
            } else {
                holder.expires().text = holder.itemView.context.getString(R.string.amsc_account_expires, scannerUser.npd)
            }

            // Users flagged isItunes get no renew button. Every other premium user sees it,
            // labelled as renew rather than upgrade.
            if (scannerUser.isItunes) {
                holder.upgrade().visibility = View.GONE
            } else {
                holder.upgrade().visibility = View.VISIBLE
                holder.upgrade().setText(R.string.amsc_premium_renew_now)
            }

            holder.premiumTitle().setText(R.string.amsc_account_premium_title)

        } else {
            val freeTag = holder.vipInfo()
            freeTag.background = ContextCompat.getDrawable(freeTag.context, R.drawable.amsc_free_tag)
            freeTag.text = freeTag.resources.getString(R.string.amsc_account_info_free)

            val drawable = ContextCompat.getDrawable(freeTag.context, R.drawable.amsc_label_upgrade)
            freeTag.setTextColor(ContextCompat.getColor(freeTag.context, R.color.amsc_gray_59))
            freeTag.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)

            // Free users never see the expiry line and always get the upgrade button, even if an
            // earlier premium bind of this row hid it.
            holder.expires().visibility = View.GONE
            holder.upgrade().visibility = View.VISIBLE
            holder.upgrade().setText(R.string.amsc_premium_upgrade)

            holder.premiumTitle().setText(R.string.amsc_account_premium_title)
        }

        // The listener is attached again on every bind and forwards to onUpgradeClick in both the
        // premium and the free branch.
        holder.upgrade().setOnClickListener { handleUpgradeClick(it) }

        setGiftUi(holder)
    }

    private fun handleUpgradeClick(view: View) {
        listener?.onUpgradeClick()
    }

    /**
     * Hides the whole gift block when there are no gifts. Otherwise it shows the block and pushes
     * the current list into the nested GiftAdapter.
     */
    private fun setGiftUi(holder: VH) {
        if (gifts.isEmpty()) {
            holder.giftContainer().visibility = View.GONE
        } else {
            holder.giftContainer().visibility = View.VISIBLE
            // The nested adapter and its spacing decoration are created only while this holder's
            // inner list has no adapter. Repeated binds therefore reuse them instead of stacking
            // extra decorations.
            var giftAdapter = holder.giftList().adapter as? GiftAdapter
            if (holder.giftList().adapter == null) {
                giftAdapter = GiftAdapter()
                holder.giftList().adapter = giftAdapter
                // Adds spacing above every gift except the first one.
                holder.giftList().addItemDecoration(object : RecyclerView.ItemDecoration() {
                    override fun getItemOffsets(
                        outRect: Rect,
                        view: View,
                        parent: RecyclerView,
                        state: RecyclerView.State
                    ) {
                        val index = parent.getChildAdapterPosition(view)
                        if (index == 0) {
                            return
                        }
                        outRect.top = AppHelper.dpToPx(5f)
                    }
                })
            }
            // GiftAdapter.setData copies the list, so changes reach the inner list only through
            // another setGifts and rebind.
            giftAdapter?.setData(gifts)

            // The coupon tap is wired only in the non-empty branch and forwards to onCouponClick.
            holder.coupon().setOnClickListener {
                handleCouponClick(it)
            }
        }
    }

    private fun handleCouponClick(view: View) {
        listener?.onCouponClick()
    }

    /**
     * The adapter always presents exactly one header row, however many gifts there are.
     */
    override fun getItemCount(): Int {
        return 1
    }

    /**
     * Looks up each child view once, when the holder is created. The getters hand those views to
     * onBindViewHolder and setGiftUi.
     */
    inner class VH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val avatarView: AvatarImageView = itemView.findViewById(R.id.amsc_settings_user_photo)
        private val nameView: TextView = itemView.findViewById(R.id.amsc_settings_user_name)

        private val vipInfoView: TextView = itemView.findViewById(R.id.amsc_vip_info)
        private val expiresView: TextView = itemView.findViewById(R.id.amsc_vin_expires)
        private val upgradeView: TextView = itemView.findViewById(R.id.tv_upgrade)
        private val premiumTitleView: TextView = itemView.findViewById(R.id.amsc_premium_title)

        private val giftContainerView: LinearLayout = itemView.findViewById(R.id.amsc_gift_container)
        private val giftListView: RecyclerView = itemView.findViewById(R.id.amsc_gift)
        private val couponView: TextView = itemView.findViewById(R.id.amsc_card_coupon_package)


        fun avatar(): AvatarImageView {
            return avatarView
        }

        fun name(): TextView {
            return nameView
        }

        fun vipInfo(): TextView {
            return vipInfoView
        }

        fun expires(): TextView {
            return expiresView
        }

        fun upgrade(): TextView {
            return upgradeView
        }

        fun premiumTitle(): TextView {
            return premiumTitleView
        }

        fun giftContainer(): LinearLayout {
            return giftContainerView
        }

        fun giftList(): RecyclerView {
            return giftListView
        }

        fun coupon(): TextView {
            return couponView
        }
    }

    /**
     * Copies the given list, so later changes to the caller's list do not affect the header, then
     * requests a rebind of the single row at position 0.
     */
    fun setGifts(list: List<AssignGift>) {
        gifts.clear()
        gifts.addAll(list)
        notifyItemChanged(0)
    }
}
