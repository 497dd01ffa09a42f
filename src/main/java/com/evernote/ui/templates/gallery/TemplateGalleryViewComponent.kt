package com.evernote.ui.templates.gallery

import android.view.ViewGroup
import com.evernote.android.ce.event.CeJavascriptEventParser
import com.evernote.android.ce.javascript.bridge.CeJsBridgeAdapter
import com.evernote.android.ce.javascript.initializers.JsInitData
import com.google.gson.Gson
import editor.EditorManager
import logger.ReleaseType

/**
 * The web view of the template gallery. attach must come first: it creates the page's web view and
 * the bridge on it.
 */
class TemplateGalleryViewComponent(
        private val eventParser: CeJavascriptEventParser,
        private val editorManager: EditorManager,
        private val releaseType: ReleaseType
) {
    private lateinit var bridgeComponent: TemplateGalleryBridgeComponent

    /**
     * Fills container with a new TemplateGalleryWebView.
     */
    fun attach(container: ViewGroup) {
        val webView = TemplateGalleryWebView(container.context)
        container.addView(webView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        bridgeComponent = TemplateGalleryBridgeComponent(CeJsBridgeAdapter(webView, eventParser, editorManager, releaseType))
    }

    /**
     * Hands the init data to the page as JSON; the page reads it from the bridge.
     */
    fun initialize(initData: JsInitData) {
        bridgeComponent.adapter().initData = Gson().toJson(initData)
    }

    fun bridge(): TemplateGalleryBridgeComponent = bridgeComponent
}
