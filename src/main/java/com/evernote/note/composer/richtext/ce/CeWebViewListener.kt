/*
 * Callback fired once a CeWebView is ready for use.
 */
package com.evernote.note.composer.richtext.ce

interface CeWebViewListener {
    fun onWebViewReady(webView: CeWebView)
}
