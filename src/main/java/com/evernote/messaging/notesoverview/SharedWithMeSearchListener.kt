package com.evernote.messaging.notesoverview

import com.evernote.ui.ListSearchManager

/**
 * Refreshes the screen's menu when the search opens or closes.
 */
class SharedWithMeSearchListener(private val fragment: SharedWithMeFragment) : ListSearchManager.SearchListener {

    override fun onSearchStateChanged(active: Boolean) {
        fragment.activity?.invalidateOptionsMenu()
    }
}
