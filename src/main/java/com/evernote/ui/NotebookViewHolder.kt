/*
 * Child row holder for a checkable notebook list that finds its views by id once, at construction,
 * drawing ids from the material, androidx.media and app resource classes. The checkable icon is
 * private and reached only through getCheckable().
 */
package com.evernote.ui

import android.view.View
import android.widget.Checkable
import android.widget.CheckedTextView
import android.widget.ImageView
import android.widget.TextView
import com.google.android.material.R
import com.thoughtbot.expandablecheckrecyclerview.viewholders.CheckableChildViewHolder
import io.reactivex.disposables.Disposable

class NotebookViewHolder(itemView: View) : CheckableChildViewHolder(itemView) {

    val container = itemView.findViewById<View>(R.id.container)
    val icon = itemView.findViewById<ImageView>(androidx.media.R.id.icon)
    val title = itemView.findViewById<TextView>(androidx.media.R.id.title)
    val noteCount = itemView.findViewById<TextView>(com.evernote.R.id.note_count)
    val shareIcon = itemView.findViewById<View>(com.evernote.R.id.share_icon)
    val description = itemView.findViewById<TextView>(com.evernote.R.id.description)
    val downArrowContainer = itemView.findViewById<View>(com.evernote.R.id.down_arrow_container)
    val downArrow = itemView.findViewById<ImageView>(com.evernote.R.id.down_arrow)
    private val checkableIcon = itemView.findViewById<CheckedTextView>(com.evernote.R.id.checkable_icon)
    val checkedIcon = itemView.findViewById<ImageView>(com.evernote.R.id.icon_checked)
    val selectionMarker = itemView.findViewById<View>(com.evernote.R.id.selected)

    /**
     * The base class uses this view as the row's checked state.
     */
    override fun getCheckable(): Checkable {
        return checkableIcon
    }

    /**
     * Slot where binding code can keep an Rx subscription for this row.
     */
    var disposable: Disposable? = null
}
