package com.evernote.android.ce.webview

import android.content.Context
import android.webkit.WebView
import io.reactivex.Scheduler
import io.reactivex.Single

/**
 * This is a helper class that creates a new instance of a [WebView] on the
 * given scheduler.
 */
class WebViewCreator(
    private val context: Context,
    private val scheduler: Scheduler
) : WebViewFactory {

    override fun createWebView(): Single<WebView> {
        // The WebView is built only when subscribed, on the given scheduler. WebView calls must
        // then stay on that same thread.
        return Single.fromCallable<WebView> { WebView(context) }
            .subscribeOn(scheduler)
    }
}
