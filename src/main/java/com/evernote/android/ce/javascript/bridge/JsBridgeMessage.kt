package com.evernote.android.ce.javascript.bridge

import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.CeNotification

/**
 * A message that came from the editor page over the JavaScript bridge: a parsed event, or a
 * notification with its raw JSON data.
 */
sealed class JsBridgeMessage {
    data class CeEventMessage(val event: CeEvent) : JsBridgeMessage()
    data class NotificationMessage(val notification: CeNotification, val data: String) : JsBridgeMessage()
    // A message the bridge could not read; the event name says which one.
    data class ErrorMessage(val eventName: String, val error: Throwable) : JsBridgeMessage()
}
