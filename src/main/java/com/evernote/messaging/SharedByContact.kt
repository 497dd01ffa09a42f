package com.evernote.messaging

/**
 * The person who shared a note or notebook in a message: an identity of the messages tables.
 */
data class SharedByContact(
        val identityId: Int,
        val name: String,
        val avatarUrl: String?
)
