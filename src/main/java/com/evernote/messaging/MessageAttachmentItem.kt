package com.evernote.messaging

/**
 * A note or notebook attached to a received message (a row of message_attachments), with the
 * sender and the time the message was sent.
 */
data class MessageAttachmentItem(
        val guid: String,
        val type: Int,
        val title: String,
        val shardId: String?,
        val sharedBy: SharedByContact,
        val sharedAt: Long
) {
    val isNotebook: Boolean
        get() = type == TYPE_NOTEBOOK

    companion object {
        // The type column of message_attachments.
        const val TYPE_NOTE = 1
        const val TYPE_NOTEBOOK = 2
    }
}
