/*
 * Shows a list of PermissionItem rows in a RecyclerView. onCreateViewHolder inflates one row
 * layout per holder, and onBindViewHolder looks up the item by position and hands it to the
 * holder's bind. bind writes the item's name in black, shows the arrow, and sends taps back
 * through the onItemClick callback given to the constructor.
 */
package com.evernote.android.multishotcamera.setting

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.scannable.R

class PermissionAdapter(
    private val permissions: List<PermissionItem>,
    private val onItemClick: (PermissionItem) -> Unit
) : RecyclerView.Adapter<PermissionAdapter.PermissionViewHolder>() {

    override fun getItemCount(): Int = permissions.size

    override fun onBindViewHolder(holder: PermissionViewHolder, position: Int) {
        val permission = permissions[position]
        holder.bind(permission)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PermissionViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.amsc_setting_permission_item, parent, false)
        return PermissionViewHolder(view)
    }

    inner class PermissionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * The click listener is set again on every bind, so a recycled row always reports the item
         * it is currently showing.
         */
        fun bind(permissionItem: PermissionItem) {
            itemView.apply {
                findViewById<TextView>(R.id.amsc_permission_item_name).apply {
                    text = permissionItem.name
                    setTextColor(context.getColor(android.R.color.black))
                }
                findViewById<ImageView>(R.id.amsc_permission_item_arrow).visibility = View.VISIBLE

                setOnClickListener {
                    onItemClick.invoke(permissionItem)
                }
            }
        }
    }
}
