package com.evernote.ce.bridge

import com.evernote.android.ce.event.FormDialogResponse
import com.evernote.android.ce.event.messageId

/**
 * Carries a FormDialogResponse back to the page script.
 */
object FormDialogResponseChannel : ResponseChannel(FormDialogResponse::class.java.messageId())
