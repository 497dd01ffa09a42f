/*
 * Shows a single footer row holding an upgrade button below the benefits list. On each bind it
 * checks whether the active account is sync-ready and what level the current scanner user has,
 * then hides the row or sets the button text to upgrade or renew. A tap is forwarded to an
 * OnUpgradeClickListener set from outside, and the listener is read at tap time, so it can be set
 * after binding.
 */
package com.obnevio.scanner.equityV2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evernote.android.multishotcamera.R
import com.evernote.util.ServiceLocator
import com.obnevio.library.ocr.bean.ScannerUser
import com.obnevio.library.ocr.bean.ScannerUserLevel
import scanner.user.ScannerUserManager

class MoreEquityFooterAdapter : RecyclerView.Adapter<MoreEquityFooterAdapter.VH>() {
    /**
     * Null until setUpgradeListener is called; while null, taps on the button do nothing.
     */
    private var upgradeListener: OnUpgradeClickListener? = null

    fun setUpgradeListener(listener: OnUpgradeClickListener) {
        upgradeListener = listener
    }

    /**
     * Outcomes: no sync-ready account hides the row; an ADVANCED user whose isItunes flag is set
     * also hides it; any other ADVANCED user gets the renew text; a missing user or any other
     * level gets the upgrade text. The click handler is attached whenever the account is
     * sync-ready, even when the row is hidden.
     */
    override fun onBindViewHolder(holder: VH, position: Int) {
        val accountInfo = ServiceLocator.accountManager().activeOrDefault
        if (accountInfo.isSyncReady) {
            holder.upgradeView.visibility = View.VISIBLE
            val scannerUser: ScannerUser? = ScannerUserManager.getInstance().getScannerUser()
            if (scannerUser != null && scannerUser.level == ScannerUserLevel.ADVANCED.level) {
                val isChannel = scannerUser.isItunes
                if (isChannel) {
                    holder.itemView.visibility = View.GONE
                } else {
                    holder.itemView.visibility = View.VISIBLE
                    holder.upgradeView.setText(R.string.amsc_premium_renew_now)
                }
            } else {
                holder.itemView.visibility = View.VISIBLE
                holder.upgradeView.setText(R.string.amsc_premium_upgrade)
            }
            holder.upgradeView.setOnClickListener {
                upgradeListener?.onUpgradeClick()
            }
        } else {
            holder.itemView.visibility = View.GONE
        }
    }

    /**
     * Always exactly one row; hiding is done through view visibility, not by changing the count.
     */
    override fun getItemCount(): Int {
        return 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        return VH(
            LayoutInflater.from(parent.context).inflate(R.layout.item_more_equity_footer, parent, false)
        )
    }

    inner class VH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val upgradeView: TextView = itemView.findViewById(R.id.more_equity_footer_upgrade)
    }

    /**
     * Implemented by the screen that holds this adapter, which decides what an upgrade tap does.
     */
    interface OnUpgradeClickListener {
        fun onUpgradeClick()
    }
}
