package com.obnevio.shortcut

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.scannable.R

/**
 * The rows of the shortcut list. In edit mode every row shows its checkbox, and a tap on a row
 * flips its selection through the screen. Outside edit mode a long press enters edit mode with
 * the pressed row selected.
 */
class ShortcutListAdapter(
        private val context: Context,
        private val view: PreviewClickListener,
        private var editMode: Boolean
) : RecyclerView.Adapter<ShortcutViewHolder>() {

    private var data: List<ShortcutItem> = emptyList()

    /**
     * The list is kept by reference: the screen changes it in place and calls this again.
     */
    fun setData(items: List<ShortcutItem>) {
        data = items
        notifyDataSetChanged()
    }

    fun setEditMode(editMode: Boolean) {
        this.editMode = editMode
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = data.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShortcutViewHolder {
        return ShortcutViewHolder(LayoutInflater.from(context).inflate(R.layout.redesign_item_shortcut, parent, false))
    }

    override fun onBindViewHolder(holder: ShortcutViewHolder, position: Int) {
        val item = data[position]
        holder.titleView.text = item.getName()
        if (editMode) {
            holder.checkBox.visibility = View.VISIBLE
            holder.checkBox.setImageResource(if (item.isSelected()) R.drawable.checkbox_checked else R.drawable.checkbox_unchecked)
        } else {
            holder.checkBox.visibility = View.GONE
        }
        holder.itemView.setOnClickListener {
            val index = holder.adapterPosition
            if (editMode && index != RecyclerView.NO_POSITION) {
                view.setItemSelected(index, !data[index].isSelected())
                notifyItemChanged(index)
            }
        }
        holder.itemView.setOnLongClickListener {
            val index = holder.adapterPosition
            if (!editMode && index != RecyclerView.NO_POSITION && view.startEditMode()) {
                view.setItemSelected(index, true)
                notifyItemChanged(index)
                true
            } else {
                false
            }
        }
    }
}
