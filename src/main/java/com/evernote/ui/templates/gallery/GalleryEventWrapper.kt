package com.evernote.ui.templates.gallery

import com.evernote.android.ce.javascript.bridge.JsBridgeMessage

/**
 * Events the template gallery screen sends to its view model.
 */
sealed class GalleryEventWrapper {
    /**
     * A message from the web app over the JavaScript bridge.
     */
    data class HandleJsRequest(val message: JsBridgeMessage) : GalleryEventWrapper()
}
