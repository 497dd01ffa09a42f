package com.evernote.messaging.notesoverview

import com.evernote.messaging.MessageAttachmentItem
import com.evernote.messaging.notesoverview.filter.SharedWithMeFilterFragment

/**
 * What the shared-with-me screen tells its view model.
 */
sealed class SharedWithMeUiEvent {
    // Load the shared items again, e.g. after a message sync.
    object Refresh : SharedWithMeUiEvent()

    data class FilterSelected(val filterItem: SharedWithMeFilterFragment.FilterItem) : SharedWithMeUiEvent()

    class ClearFilter : SharedWithMeUiEvent()

    // An order picked in the sort dialog.
    data class SortOrderSelected(val sortOrder: GroupSort) : SharedWithMeUiEvent()

    // A tap on the sort header: the current order runs the other way.
    data class SortOrderClicked(val sortOrder: GroupSort) : SharedWithMeUiEvent()

    data class ItemClicked(val item: MessageAttachmentItem) : SharedWithMeUiEvent()
}
