package com.evernote.messaging.notesoverview

import com.evernote.messaging.MessageAttachmentItem

/**
 * The order of the shared list: what it is sorted and grouped by, and whether it runs backwards.
 * By date the newest comes first; by title and by sender A comes first.
 */
data class GroupSort(val orderType: OrderType, val isReversed: Boolean) {

    enum class OrderType {
        BY_DATE_ADDED,
        BY_TITLE,
        BY_SENDER_NAME
    }

    fun comparator(): Comparator<MessageAttachmentItem> {
        val natural: Comparator<MessageAttachmentItem> = when (orderType) {
            OrderType.BY_DATE_ADDED -> compareByDescending { it.sharedAt }
            OrderType.BY_TITLE -> compareBy<MessageAttachmentItem, String>(String.CASE_INSENSITIVE_ORDER) { it.title }
            OrderType.BY_SENDER_NAME -> compareBy<MessageAttachmentItem, String>(String.CASE_INSENSITIVE_ORDER) { it.sharedBy.name }
                    .thenByDescending { it.sharedAt }
        }
        return if (isReversed) natural.reversed() else natural
    }

    companion object {
        @JvmField
        val DEFAULT = GroupSort(OrderType.BY_DATE_ADDED, false)
    }
}
