/*
 * Names where an editor page comes from: a URL to load, or HTML with its base URL.
 */
package com.evernote.android.ce.javascript.bridge

internal sealed class WebViewUrl {
    data class WebViewFromLocal(val url: String) : WebViewUrl()
    data class WebViewFromServer(val url: String, val html: String) : WebViewUrl()
}
