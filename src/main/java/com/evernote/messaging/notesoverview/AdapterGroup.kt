package com.evernote.messaging.notesoverview

import com.evernote.messaging.MessageAttachmentItem

/**
 * One section of the shared list: a header with the title, then the items.
 */
data class AdapterGroup(val title: String, val items: List<MessageAttachmentItem>) {
    // The header row plus one row an item.
    val rowCount: Int
        get() = 1 + items.size
}
