package com.evernote.android.ce.javascript.bridge

import android.util.Log
import android.webkit.WebView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.evernote.note.composer.richtext.ce.CeWebView
import editor.Editor
import editor.EditorManager
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import logger.ReleaseType
import app.logging.LogForest
import app.rx.addDisposable

/**
 * Lifecycle observer that loads the editor page into webView on create and cancels a pending load
 * on destroy.
 */
internal class CeJsBridgeAdapter : LifecycleObserver {

    private lateinit var buildInfo: ReleaseType
    private lateinit var editorManager: EditorManager
    private lateinit var webView: CeWebView
    private lateinit var disposable: CompositeDisposable

    /**
     * True only when the current editor is CE_UNO_DOWNLOAD_LATEST and the build is internal; both
     * checks must pass.
     */
    private fun isUsingLatestCe(): Boolean {
        return (editorManager.currentEditor == Editor.CE_UNO_DOWNLOAD_LATEST) && buildInfo.isInternalBuild()
    }

    /**
     * URL resolution runs on the subscribing thread and its errors are logged; only the load step
     * is moved to the main thread, because WebView calls must happen there.
     */
    private fun loadCe2(): Completable {
        return Single.just(isUsingLatestCe())
            .flatMap { isWebUrlConfigured -> resolveWebViewUrl(isWebUrlConfigured) }
            .doOnError(ErrorLogger)
            .observeOn(AndroidSchedulers.mainThread())
            .flatMapCompletable { webViewUrl -> loadWebViewUrl(webViewUrl) }
    }

    private fun resolveWebViewUrl(isWebUrlConfigured: Boolean): Single<WebViewUrl> {
        val defaultUrl = editorManager.currentEditor.fileUrl
        return if (isWebUrlConfigured) {
            // fails the stream; only the local editor can be loaded
            throw NullPointerException()
        } else {
            Single.just(WebViewUrl.WebViewFromLocal(defaultUrl))
        }
    }

    /**
     * A local URL is loaded directly; a server entry loads the given HTML with url as its base, so
     * relative references resolve against it.
     */
    private fun loadWebViewUrl(webViewUrl: WebViewUrl) = Completable.fromAction {
        when (webViewUrl) {
            is WebViewUrl.WebViewFromLocal -> webView.loadUrl(webViewUrl.url)
            is WebViewUrl.WebViewFromServer -> webView.loadDataWithBaseURL(webViewUrl.url, webViewUrl.html, "text/html", "UTF-8", null)
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    internal fun onCreate() {
        // start from an empty page
        webView.loadData("", "text/html", null)
        // The setting is process-wide, so every WebView becomes remotely inspectable on internal
        // builds.
        if (buildInfo.isInternalBuild()) {
            WebView.setWebContentsDebuggingEnabled(true)
        }

        // Kept in disposable so onDestroy can cancel a load still in flight.
        disposable.addDisposable(loadCe2().subscribe())
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    internal fun onDestroy() {
        // A disposed CompositeDisposable also disposes anything added later, so this adapter
        // cannot start a new load after destroy.
        disposable.dispose()
    }

    private object ErrorLogger : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            throwable.logError()
        }

        private fun Throwable.logError() {
            LogForest.log(Log.ERROR, null, this, null)
        }
    }
}
