/*
 * Group row holder that exposes its whole row view as footerView.
 */
package com.evernote.ui

import android.view.View
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder

class FooterGroupViewHolder(itemView: View) : GroupViewHolder(itemView) {
    val footerView = itemView
}
