package com.evernote.ui

import android.view.View
import android.widget.Checkable
import android.widget.CheckedTextView
import android.widget.ImageView
import android.widget.TextView
import com.google.android.material.R
import com.thoughtbot.expandablecheckrecyclerview.listeners.OnChildCheckChangeListener
import com.thoughtbot.expandablecheckrecyclerview.viewholders.CheckableGroupViewHolder
import io.reactivex.disposables.Disposable

/**
 * Every view is looked up once, when the holder is built. A layout without one of these ids leaves
 * that field null.
 */
class NotebookGroupViewHolder(itemView: View) : CheckableGroupViewHolder(itemView) {

    private val container = itemView.findViewById<View>(R.id.container)
    /**
     * icon and title are looked up by ids from androidx.media.R, and container by an id from the
     * material R class.
     */
    val icon = itemView.findViewById<ImageView>(androidx.media.R.id.icon)
    val title = itemView.findViewById<TextView>(androidx.media.R.id.title)
    val noteCount = itemView.findViewById<TextView>(com.evernote.R.id.note_count)
    val shareIcon = itemView.findViewById<View>(com.evernote.R.id.share_icon)
    val description = itemView.findViewById<TextView>(com.evernote.R.id.description)
    val downArrowContainer = itemView.findViewById<View>(com.evernote.R.id.down_arrow_container)
    val downArrow = itemView.findViewById<ImageView>(com.evernote.R.id.down_arrow)
    private val checkableIcon = itemView.findViewById<CheckedTextView>(com.evernote.R.id.checkable_icon)

    /**
     * Starts as null. The holder keeps it only as a place to store a disposable.
     */
    var disposable: Disposable? = null

    override fun getCheckable(): Checkable {
        return checkableIcon
    }

    /**
     * Shows the row as checked or not.
     */
    fun bindChecked(flatPos: Int, checked: Boolean) {
        getCheckable().setChecked(checked)
    }

    /**
     * A click on the row then toggles its check mark and tells the listener, as a child row
     * does. Expanding and collapsing is left to toggle().
     */
    fun bindListener(listener: OnChildCheckChangeListener) {
        itemView.setOnClickListener { v ->
            val checkable = getCheckable()
            checkable.toggle()
            listener.onChildCheckChanged(v, checkable.isChecked, adapterPosition)
        }
    }

    /**
     * Expands or collapses the group, as a click on a plain group row does.
     */
    fun toggle() {
        onClick(itemView)
    }

    /**
     * Animates the arrow from its current angle back to 0 degrees.
     */
    override fun collapse() {
        downArrow.animate().rotation(0f)
    }

    /**
     * Animates the arrow to 180 degrees, which turns it upside down.
     */
    override fun expand() {
        downArrow.animate().rotation(180f)
    }
}
