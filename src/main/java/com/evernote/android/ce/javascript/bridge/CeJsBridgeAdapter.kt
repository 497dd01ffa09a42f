package com.evernote.android.ce.javascript.bridge

import android.util.Log
import android.webkit.JavascriptInterface
import android.webkit.WebView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.evernote.android.ce.event.CeJavascriptEventParser
import com.evernote.android.ce.event.CeNotification
import com.evernote.ce.bridge.ResponseChannel
import com.evernote.note.composer.richtext.ce.CeWebView
import editor.Editor
import editor.EditorManager
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.subjects.PublishSubject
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
    private lateinit var webView: WebView
    private lateinit var disposable: CompositeDisposable
    private lateinit var eventParser: CeJavascriptEventParser

    private val messageSubject = PublishSubject.create<JsBridgeMessage>()
    private val errorSubject = PublishSubject.create<JsBridgeMessage>()

    // The init data the page reads through getInitData; set by the view that hosts the page.
    internal var initData: String = ""

    /**
     * Events and notifications the page sent, in arrival order.
     */
    val messages: Observable<JsBridgeMessage> = messageSubject.hide()

    /**
     * Messages the page sent that could not be read.
     */
    val errors: Observable<JsBridgeMessage> = errorSubject.hide()

    /**
     * Binds the adapter to webView and exposes it to page script as "noteEditor", the name the
     * editor page calls.
     */
    constructor(webView: WebView, eventParser: CeJavascriptEventParser, editorManager: EditorManager, buildInfo: ReleaseType) {
        this.webView = webView
        this.eventParser = eventParser
        this.editorManager = editorManager
        this.buildInfo = buildInfo
        this.disposable = CompositeDisposable()
        webView.addJavascriptInterface(this, "noteEditor")
    }

    /**
     * Parsed CeEvents become CeEventMessages and known notifications NotificationMessages. Returns
     * false for an unknown name or a message that could not be read; the latter goes to errors.
     */
    @JavascriptInterface
    fun handleJavascriptEvent(eventName: String, payload: String): Boolean {
        return try {
            val event = eventParser.parse(eventName, payload)
            if (event != null) {
                messageSubject.onNext(JsBridgeMessage.CeEventMessage(event))
                true
            } else {
                val notification = CeNotification.fromEventName(eventName) ?: return false
                messageSubject.onNext(JsBridgeMessage.NotificationMessage(notification, payload))
                true
            }
        } catch (e: Exception) {
            errorSubject.onNext(JsBridgeMessage.ErrorMessage(eventName, e))
            false
        }
    }

    @JavascriptInterface
    fun getInitData(): String = initData

    /**
     * Sends message to the page on channel, as EN.execCommand('name', message). The message is
     * placed raw, so it must be JSON text. Runs on the main thread when subscribed.
     */
    fun dispatch(channel: ResponseChannel, message: String): Completable {
        return Completable.fromAction {
            webView.evaluateJavascript("EN.execCommand('${channel.name}', $message)", null)
        }.subscribeOn(AndroidSchedulers.mainThread())
    }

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
        disposable.addDisposable(loadCe2().subscribe({ }, { }))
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
