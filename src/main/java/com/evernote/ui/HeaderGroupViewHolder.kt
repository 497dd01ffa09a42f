/*
 * Header group row holder that finds its views by id once, when created, so binding code can set
 * the check icon and the default notebook name and type fields directly.
 */
package com.evernote.ui

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.evernote.R
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder

class HeaderGroupViewHolder(itemView: View) : GroupViewHolder(itemView) {

    private val topDivider = itemView.findViewById<View>(R.id.header_title_top_divider)
    private val title = itemView.findViewById<TextView>(R.id.header_title)
    val checkedIcon = itemView.findViewById<ImageView>(R.id.header_icon_checked)
    val defaultNbName = itemView.findViewById<TextView>(R.id.header_default_nb_name)
    val defaultNbType = itemView.findViewById<TextView>(R.id.header_default_nb_type)
}
