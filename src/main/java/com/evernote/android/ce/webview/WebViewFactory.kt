/*
 * Supplies WebView instances asynchronously as a Single for callers to subscribe to.
 */
package com.evernote.android.ce.webview

import android.webkit.WebView
import io.reactivex.Single

interface WebViewFactory {
    fun createWebView(): Single<WebView>
}
