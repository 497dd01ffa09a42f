package com.evernote.ce.bridge

import com.evernote.android.ce.event.ConfirmAlertResponse
import com.evernote.android.ce.event.messageId

/**
 * Carries a ConfirmAlertResponse back to the page script.
 */
object ConfirmAlertResponseChannel : ResponseChannel(ConfirmAlertResponse::class.java.messageId())
