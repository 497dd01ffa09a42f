package com.evernote.messaging.notesoverview

import android.widget.HeaderViewListAdapter
import android.widget.ListView
import com.evernote.ui.ListSearchManager
import com.obnevio.scannable.R

/**
 * Narrows the shared list to the items whose title holds the search query.
 */
class SharedWithMeSearchCallback(private val fragment: SharedWithMeFragment) : ListSearchManager.SearchCallback {

    override fun onQueryChanged(query: String) {
        val list = fragment.view?.findViewById<ListView>(R.id.list) ?: return
        // The list wraps the adapter once it has a header view.
        val adapter = (list.adapter as? HeaderViewListAdapter)?.wrappedAdapter ?: list.adapter
        (adapter as? MessageNotesAdapter)?.setQuery(query)
    }
}
