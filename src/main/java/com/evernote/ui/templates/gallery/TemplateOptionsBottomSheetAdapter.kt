package com.evernote.ui.templates.gallery

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evernote.android.ce.binding.OptionsPopupOption

/**
 * One row per template option, showing its label. A tap hands the option to the listener.
 */
class TemplateOptionsBottomSheetAdapter(
    private val options: Array<OptionsPopupOption>,
    private val listener: (OptionsPopupOption) -> Unit
) : RecyclerView.Adapter<TemplateOptionsBottomSheetAdapter.OptionViewHolder>() {

    class OptionViewHolder(val labelView: TextView) : RecyclerView.ViewHolder(labelView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OptionViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(android.R.layout.simple_list_item_1, parent, false) as TextView
        return OptionViewHolder(view)
    }

    override fun onBindViewHolder(holder: OptionViewHolder, position: Int) {
        val option = options[position]
        holder.labelView.text = option.label
        holder.labelView.setOnClickListener(View.OnClickListener { listener(option) })
    }

    override fun getItemCount(): Int = options.size
}
