/*
 * Lists every PageTemplate as its preview image and shows a background highlight behind the
 * selected one. A tap stores the new selection and rebinds all rows through notifyDataSetChanged,
 * so only that row stays highlighted. It then passes the position to the caller, which indexes
 * PageTemplate.values() with it.
 */
package com.evernote.android.multishotcamera.magic.puzzle.dialog

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.evernote.android.multishotcamera.magic.puzzle.bean.PageTemplate
import com.obnevio.scannable.R

class PageTemplateAdapter(
    private var selectedTemplate: PageTemplate,
    private val onItemClick: (position: Int) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        return PageTemplate.values().size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as VH).apply {
            val template = PageTemplate.values()[position]
            templateIv.setImageResource(template.imgRes)
            // Both branches set the visibility, because a recycled holder keeps the previous row's
            // highlight state.
            if (template == selectedTemplate) {
                templateBg.visibility = View.VISIBLE
            } else {
                templateBg.visibility = View.GONE
            }
            // The position is captured at bind time and stays current because every tap triggers a
            // full rebind.
            holder.itemView.setOnClickListener {
                selectedTemplate = PageTemplate.values()[position]
                notifyDataSetChanged()
                onItemClick.invoke(position)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.amsc_item_puzzle_template, parent, false)
        return VH(view)
    }

    private inner class VH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var templateIv: ImageView = itemView.findViewById(R.id.iv_puzzle_template)
        var templateBg: ImageView = itemView.findViewById(R.id.iv_puzzle_bg)
    }
}
