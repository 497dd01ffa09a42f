package com.evernote.ce.bridge

import com.evernote.android.ce.event.ActionNotificationResponse
import com.evernote.android.ce.event.messageId

/**
 * Carries a ActionNotificationResponse back to the page script.
 */
object ActionNotificationResponseChannel : ResponseChannel(ActionNotificationResponse::class.java.messageId())
