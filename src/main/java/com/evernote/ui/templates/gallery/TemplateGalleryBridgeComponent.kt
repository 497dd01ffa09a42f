package com.evernote.ui.templates.gallery

import com.evernote.android.ce.javascript.bridge.CeJsBridgeAdapter

/**
 * Holds the bridge between the template page and the app.
 */
class TemplateGalleryBridgeComponent internal constructor(private val adapter: CeJsBridgeAdapter) {
    internal fun adapter(): CeJsBridgeAdapter = adapter
}
