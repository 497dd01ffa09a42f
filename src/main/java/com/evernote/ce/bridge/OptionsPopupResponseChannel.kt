package com.evernote.ce.bridge

import com.evernote.android.ce.event.OptionsPopupResponse
import com.evernote.android.ce.event.messageId

/**
 * Carries a OptionsPopupResponse back to the page script.
 */
object OptionsPopupResponseChannel : ResponseChannel(OptionsPopupResponse::class.java.messageId())
