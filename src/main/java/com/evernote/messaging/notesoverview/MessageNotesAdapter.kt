package com.evernote.messaging.notesoverview

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import app.notes.nav.CeNavigation
import com.evernote.client.Account2
import com.evernote.messaging.MessageAttachmentItem
import com.evernote.ui.ListSearchManager
import com.evernote.ui.avatar.AvatarImageView
import com.evernote.ui.tablet.NoteListActivity
import com.evernote.util.ServiceLocator
import com.obnevio.scannable.R
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * The rows of the shared list: for each group a header (its title and the sort order, a tap on
 * which is a group order click), then one row an item (a tap opens the item and is an item click).
 * While a search runs, only items whose title holds the query are shown.
 */
class MessageNotesAdapter(
        private val activity: Activity,
        private val account: Account2,
        private val fragment: SharedWithMeFragment,
        private val searchManager: ListSearchManager
) : BaseAdapter() {

    private var groups: List<AdapterGroup> = emptyList()
    private var shownGroups: List<AdapterGroup> = emptyList()
    private var sortOrder = GroupSort.DEFAULT
    private var query = ""

    private val groupOrderClicks = PublishSubject.create<Unit>()
    private val itemClicks = PublishSubject.create<MessageAttachmentItem>()

    fun setGroups(groups: List<AdapterGroup>, sortOrder: GroupSort) {
        this.groups = groups
        this.sortOrder = sortOrder
        this.query = searchManager.query
        applyQuery()
    }

    fun setQuery(query: String) {
        this.query = query
        applyQuery()
    }

    private fun applyQuery() {
        shownGroups = if (query.isBlank()) {
            groups
        } else {
            groups.map { group -> group.copy(items = group.items.filter { it.title.contains(query, ignoreCase = true) }) }
                    .filter { it.items.isNotEmpty() }
        }
        notifyDataSetChanged()
    }

    fun groupOrderClicks(): Observable<Unit> = groupOrderClicks.hide()

    fun itemClicks(): Observable<MessageAttachmentItem> = itemClicks.hide()

    /**
     * A note opens in the note viewer, a notebook in the note list of that notebook.
     */
    fun openItem(item: MessageAttachmentItem) {
        val intent = if (item.isNotebook) {
            Intent(activity, NoteListActivity::class.java).putExtra("LINKED_NB", item.guid)
        } else {
            account.getSearchHelper().buildViewIntent(item.guid, true)
                    ?: Intent("com.obnevio.scannable.action.VIEW_NOTE")
                            .putExtra("GUID", item.guid)
                            .setClass(activity, CeNavigation.NoteActivityResolver.resolveNoteViewer())
        }
        ServiceLocator.accountManager().putAccountIntentExtra(intent, account)
        activity.startActivity(intent)
    }

    override fun getCount(): Int = shownGroups.sumOf { it.rowCount }

    /**
     * An AdapterGroup for a header row, a MessageAttachmentItem for an item row.
     */
    override fun getItem(position: Int): Any? {
        var start = 0
        for (group in shownGroups) {
            if (position < start + group.rowCount) {
                return if (position == start) group else group.items[position - start - 1]
            }
            start += group.rowCount
        }
        return null
    }

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getViewTypeCount(): Int = 2

    override fun getItemViewType(position: Int): Int = if (getItem(position) is AdapterGroup) TYPE_HEADER else TYPE_ITEM

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val row = getItem(position)
        return if (row is AdapterGroup) {
            val view = convertView ?: LayoutInflater.from(activity).inflate(R.layout.shared_with_me_group_header, parent, false)
            view.findViewById<TextView>(R.id.title).text = row.title
            view.findViewById<TextView>(R.id.sort_order).text = fragment.getSortOrderLabel(sortOrder.orderType)
            view.findViewById<ImageView>(R.id.down_arrow).rotation = if (sortOrder.isReversed) 180f else 0f
            view.findViewById<TextView>(R.id.sort_order).setOnClickListener { groupOrderClicks.onNext(Unit) }
            view
        } else {
            val item = row as MessageAttachmentItem
            val view = convertView ?: LayoutInflater.from(activity).inflate(R.layout.shared_with_me_item, parent, false)
            view.findViewById<ImageView>(R.id.shared_item_icon)
                    .setImageResource(if (item.isNotebook) R.drawable.redesign_vd_notebook else R.mipmap.ic_notebook_allnote)
            view.findViewById<TextView>(R.id.title).text = item.title
            view.findViewById<TextView>(R.id.shared_by_name).text = item.sharedBy.name
            view.findViewById<AvatarImageView>(R.id.shared_by_avatar).loadUrl(item.sharedBy.avatarUrl)
            view.setOnClickListener {
                openItem(item)
                itemClicks.onNext(item)
            }
            view
        }
    }

    companion object {
        private const val TYPE_HEADER = 0
        private const val TYPE_ITEM = 1
    }
}
