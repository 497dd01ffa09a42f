/*
 * Shows a list of ID photo sizes. setSpecs swaps in a whole new list and redraws every row.
 * onBindViewHolder writes each spec's name in the UI language, a shared icon from PhotoConfig, and
 * its pixel and millimetre sizes. It then routes taps on the row to the onItemClick callback given
 * by the owner.
 */
package com.obnevio.selroria.home

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.selroria.R
import com.obnevio.selroria.bean.IdPhotoSpec
import com.obnevio.selroria.databinding.IdentityItemNormalSizeBinding
import app.AppContext
import identity.photo.config.PhotoConfig

class HomePhotoSizeAdapter(
    val onItemClick: (spec: IdPhotoSpec) -> Unit
):RecyclerView.Adapter<HomePhotoSizeAdapter.HomePhotoViewHolder>() {
    /**
     * Starts empty, so no rows show until setSpecs supplies a list.
     */
    private var specs: List<IdPhotoSpec> = ArrayList()
    override fun getItemCount(): Int {
        return specs.size
    }

    override fun onBindViewHolder(holder: HomePhotoViewHolder, position: Int) {
        val spec = specs[position]
        val itemView = holder.itemView
        // Only the language code zh picks specName; every other language gets specNameEn.
        if(AppContext.get().resources.configuration.locale.language == "zh"){
            itemView.findViewById<TextView>(R.id.tv_size_title)?.text = spec.specName
        }else{
            itemView.findViewById<TextView>(R.id.tv_size_title)?.text = spec.specNameEn
        }
        itemView.findViewById<AppCompatImageView>(R.id.iv_icon)?.setImageDrawable(PhotoConfig.PhotoConfigHolder.obtain().getLaserDrawable(itemView.context))
        itemView.findViewById<TextView>(R.id.tv_elect)?.text = itemView.context.resources.getString(R.string.identity_elect_size, spec.widthPx, spec.heightPx)
        itemView.findViewById<TextView>(R.id.tv_print)?.text = itemView.context.resources.getString(R.string.identity_print_size, spec.widthMm, spec.heightMm)


        // The listener is set again on each bind, so a recycled row reports the spec it shows now,
        // not the one it showed before.
        itemView.setOnClickListener {
            onItemClick(spec)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HomePhotoViewHolder {
        val item = IdentityItemNormalSizeBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return HomePhotoViewHolder(item.root)
    }
    fun setSpecs(specs: List<IdPhotoSpec>) {
        this.specs = specs
        // Full refresh, since the new list may differ from the old one at any position.
        notifyDataSetChanged()
    }
    inner class HomePhotoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
