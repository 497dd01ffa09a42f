package com.evernote.messaging.notesoverview

import com.evernote.messaging.notesoverview.filter.SharedWithMeFilterFragment

/**
 * What the shared-with-me screen shows.
 *
 * showEmpty: nothing is shared at all; showFilterEmpty: items are shared, but none passes the
 * filter; displayLinkedNotebookError: the shared items could not be read.
 */
data class SharedWithMeState(
        val adapterGroups: List<AdapterGroup>,
        val sortOrder: GroupSort,
        val filterBarItem: FilterBar,
        val showEmpty: Boolean,
        val showFilterEmpty: Boolean,
        val displayLinkedNotebookError: Boolean
)

/**
 * The filter shown in the filter bar; a null filterBarItem hides the bar. It wraps the item so a
 * stream can carry "no filter".
 */
data class FilterBar(val filterBarItem: SharedWithMeFilterFragment.FilterItem?)
