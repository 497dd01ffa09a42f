/*
 * Lists every MemberFeature except the cloud feature, in enum declaration order, as icon-and-title
 * rows. The list is fixed when the adapter is built, and nothing here changes it later. Tapping
 * the updating feature opens the equity page, and tapping any other feature opens
 * MineFeaturesDialog for it. Both use the activity passed in.
 */
package com.obnevio.scannable

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evernote.android.multishotcamera.R
import com.obnevio.scannable.bean.MemberFeature
import com.obnevio.scannable.dialog.MineFeaturesDialog
import payment.FeatureCatalog

class MagicMineFeatureAdapter(activity: Activity) :
    RecyclerView.Adapter<MagicMineFeatureAdapter.MineFeatureViewHolder>() {

    private val dataList = ArrayList<MemberFeature>()
    private val activity = activity

    init {
        dataList.clear()
        // values() gives declaration order, which becomes the row order once the cloud feature is
        // removed.
        dataList.addAll(MemberFeature.values())
        dataList.remove(MemberFeature.MEMBER_FEATURE_CLOUD)
    }

    private fun onFeatureClick(feature: MemberFeature) {
        // Only the updating feature leaves for the equity page; every other feature gets its
        // dialog.
        if (feature == MemberFeature.MEMBER_FEATURE_UPDATING) {
            FeatureCatalog.openEquityPage(getActivity())
        } else {
            MineFeaturesDialog(getActivity(), feature).show()
        }
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    fun getActivity(): Activity {
        return activity
    }

    override fun onBindViewHolder(holder: MineFeatureViewHolder, i: Int) {
        // Positions map straight onto the list, with no looping.
        val item = dataList[i]
        val itemView = holder.itemView
        itemView.findViewById<ImageView>(R.id.iv_feature_icon).setImageResource(item.featureIcon)
        itemView.findViewById<TextView>(R.id.tv_feature_title).setText(item.title)
        // Reset on every bind, so a recycled row opens the feature it now shows.
        itemView.setOnClickListener {
            onFeatureClick(item)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MineFeatureViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_mine_member_feature, parent, false)
        return MineFeatureViewHolder(view)
    }

    inner class MineFeatureViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
