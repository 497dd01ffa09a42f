/*
 * Loads a URL into an oversized WebView, waits for the page to settle, and hands a structured clip
 * back to a delegate. startClip loads the page. The first onPageFinished measures the content
 * height through the JSBridge interface, and resize enlarges the view and reloads the page. The
 * second onPageFinished then sends the page HTML to LifecycleHelper. fetchSource injects asset
 * scripts and starts a 500 ms poll of the page's body-modification stamp; once two reads match,
 * the mode's extension function runs and its JSON comes back through clipDone. Results and errors
 * reach the delegate by being posted to the handler given to startClip, and the clipping flag
 * keeps one clip running at a time.
 */
package com.obnevio.clipper

import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.AttributeSet
import android.webkit.ConsoleMessage
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.evernote.Evernote
import com.evernote.ui.helper.NetworkUtils
import com.evernote.ui.util.EnWebView
import com.evernote.util.ServiceLocator
import com.google.gson.Gson
import com.obnevio.clipper.bean.ClipBean
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.debug
import org.jetbrains.anko.error
import org.jetbrains.anko.info
import web.script.assets.AssetScriptInjector
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

class WebViewClipper : EnWebView, AnkoLogger, ClipFetcher, Disposable {
    /**
     * Last stamp read by requestBodyLastModified. It starts at 0, so a first read that parses to 0
     * or fails to parse counts as a match and clips on the first tick.
     */
    private var lastFetchTime = 0L
    /**
     * Set from onReceivedTitle and stays null until the WebView reports a title.
     */
    var pageTitle: String? = null
    var delegate: ClipCallback? = null

    private val disposables = CompositeDisposable()
    /**
     * Receives the page HTML from setSourceCode. Each constructor adds it to disposables, so
     * dispose() also tears it down.
     */
    private val lifecycleHelper = LifecycleHelper(this, this)
    /**
     * Set when the extension clip call is issued and reset to 0 in clipDone; only the elapsed-time
     * log uses it.
     */
    private var startTime = 0L
    /**
     * Supplied by startClip, and every delegate callback is posted to it. startClip must therefore
     * run before any page or bridge callback fires, or accessing this property throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mHandler: Handler
    /**
     * Kept apart from disposables so the poll can be stopped on its own once the body stops
     * changing; disposing the composite also stops it.
     */
    private var domChangeTimer: Disposable? = null

    private var mode = ClipMode.FULL_PAGE
    /**
     * Atomic because startClip sets it on the main thread while clipDone clears it on the
     * JavaScript bridge thread. While it is true, further startClip calls do nothing.
     */
    private val clipping = AtomicBoolean(false)
    /**
     * False on the first load, which measures the height, and true on the reload after resize,
     * which fetches the source.
     */
    private var heightResized = false

    constructor(ctx: Context) : super(ctx) {
        // Large initial bounds give the view a tall layout before the real height is known; resize
        // later replaces the height.
        minimumWidth = 2000
        minimumHeight = 10000
        bottom = 10000
        right = 2000
        // The name must match the JSBridge object that the javascript: URLs below call.
        addJavascriptInterface(JsBridge(), "JSBridge")
        disposables.add(lifecycleHelper)

        CookieManager.getInstance().setAcceptCookie(true)
        settings.run {
            setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL)
            javaScriptEnabled = true
            setAppCacheEnabled(true)
            builtInZoomControls = false
            setSupportZoom(false)
            displayZoomControls = false
            setGeolocationEnabled(true)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                setSafeBrowsingEnabled(true)
            }
            layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
            allowFileAccess = true
            allowContentAccess = true
            allowUniversalAccessFromFileURLs = false
            allowFileAccessFromFileURLs = false
            mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW // allow http content in https pages
            domStorageEnabled = true
            defaultTextEncodingName = "utf-8"
        }

        webChromeClient = ChromeClient()
        webViewClient = PageClient()
    }

    /**
     * Repeats the single-argument constructor's setup, so a change to one must be made in the
     * other.
     */
    constructor(ctx: Context, attrs: AttributeSet) : super(ctx, attrs) {
        minimumWidth = 2000
        minimumHeight = 10000
        bottom = 10000
        right = 2000
        addJavascriptInterface(JsBridge(), "JSBridge")
        disposables.add(lifecycleHelper)

        CookieManager.getInstance().setAcceptCookie(true)
        settings.run {
            setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL)
            javaScriptEnabled = true
            setAppCacheEnabled(true)
            builtInZoomControls = false
            setSupportZoom(false)
            displayZoomControls = false
            setGeolocationEnabled(true)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                setSafeBrowsingEnabled(true)
            }
            layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
            allowFileAccess = true
            allowContentAccess = true
            allowUniversalAccessFromFileURLs = false
            allowFileAccessFromFileURLs = false
            mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW // allow http content in https pages
            domStorageEnabled = true
            defaultTextEncodingName = "utf-8"
        }

        webChromeClient = ChromeClient()
        webViewClient = PageClient()
    }

    /**
     * The height arrives asynchronously through JsBridge.resize, not as a return value.
     */
    private fun fitHeightToContent() {
        info { "applyHeightToMatchFullContent" }
        loadUrl("javascript:JSBridge.resize(document.body.getBoundingClientRect().height)")
    }

    /**
     * Called on each poll tick; a stamp equal to the previous tick's means the DOM stayed idle for
     * one interval. For example, reads of 1700, 1850, 1850 clip on the third tick, and the timer
     * is disposed first so no later tick starts a second clip.
     */
    private fun requestBodyLastModified() {
        evaluateExtension("bodyLastModified") { value ->
            // clip once the body has not changed since the previous check
            val lastModified = value?.toLongOrNull() ?: 0L
            if (lastModified == lastFetchTime) {
                domChangeTimer?.dispose()
                startClipping()
            } else {
                lastFetchTime = lastModified
            }
        }
    }

    /**
     * Records the start time, then runs the extension function that matches mode and passes its
     * return value straight into JSBridge.clipDone.
     */
    private fun startClipping() {
        info { "start clipping..." }
        startTime = System.currentTimeMillis()
        when (mode) {
            ClipMode.FULL_PAGE -> callClipDone("clipFullPage()")
            ClipMode.ARTICLE -> callClipDone("clipArticle()")
            ClipMode.SELECTION -> callClipDone("clipSelection()")
            ClipMode.DOCUMENT_URL -> callClipDone("clipDocumentURL()")
        }
    }

    /**
     * Posted rather than called, so delegate callbacks run on the handler's thread even when the
     * error arises on the bridge thread.
     */
    private fun postError(error: ClipError) {
        mHandler.post(ErrorNotifier(this, error))
    }

    /**
     * Console handling below runs only while the logging feature flag is on.
     */
    private fun isFeatureEnabled(): Boolean {
        val f = ServiceLocator.features()
        return f.isLoggingEnabled()
    }

    /**
     * Starts the page-side DOM change tracking, then polls its stamp every 500 ms on the main
     * thread, where the WebView must be called.
     */
    private fun startDomChangeTimer() {
        evaluateExtension("startDOMChangeTimer()", null)

        val timer = Observable.interval(500L, TimeUnit.MILLISECONDS)
            .timeInterval(TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { requestBodyLastModified() }
        domChangeTimer = timer
        disposables.add(timer)
    }

    /**
     * Prefixes the name with "extension.", so calls include their parentheses while property reads
     * such as bodyLastModified do not. The WebView delivers the result as a JSON-encoded string.
     */
    private fun evaluateExtension(name: String, callback: ((String?) -> Unit)?) {
        evaluateJavascript("extension.$name", callback?.let { ValueCallback<String>(it) })
    }

    /**
     * A javascript: URL hands the extension's return value to the native clipDone instead of
     * returning it through evaluateJavascript.
     */
    private fun callClipDone(name: String) {
        loadUrl("javascript:(JSBridge.clipDone(extension.$name));")
    }

    private inner class ChromeClient() : WebChromeClient() {
        override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
            if (isFeatureEnabled() && consoleMessage != null) {
                debug { "onConsoleMessage-->:" + consoleMessage.message() }
                // Only error-level messages that mention a Content Security Policy or an Uncaught
                // SecurityError are reported, as CSP_VIOLATE.
                if (consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.ERROR) {
                    if (consoleMessage.message().contains("Content Security Policy", true) || consoleMessage.message().contains("Uncaught SecurityError", true)) {
                        info { consoleMessage.message() }
                        postError(ClipError.CSP_VIOLATE)
                    }
                }
            }
            return super.onConsoleMessage(consoleMessage)
        }

        override fun onReceivedTitle(view: WebView?, title: String?) {
            super.onReceivedTitle(view, title)
            pageTitle = title
            info { "onReceivedTitle:" + title }
        }
    }

    private inner class PageClient : WebViewClient() {
        /**
         * While a clip is active, each page load runs one of two passes, chosen by heightResized.
         */
        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            info { "onPageFinished" }
            if (!clipping.get()) {
                info { "Clipping will not continue processing as it stops." }
                return
            }

            // Make sure we resize webView's height before fetching source code
            if (heightResized) {
                // For example, minimumHeight 25000 gives 2 s, 9000 gives 0 and becomes 3 s, and
                // 150000 gives 15 and is capped at 10 s.
                var delaySeconds = minimumHeight / 10000L // taller pages wait longer, at most 10 seconds
                if (delaySeconds > 10) {
                    delaySeconds = 10L
                } else if (delaySeconds == 0L) {
                    delaySeconds = 3L
                }
                info { "prepare fetching source, wait for $delaySeconds seconds to fetch source" }
                mHandler.postDelayed({
                    info { "start fetching source" }
                    // Cleared before the fetch so that the next load measures its height again.
                    heightResized = false
                    loadUrl("javascript:(JSBridge.setSourceCode(document.documentElement.outerHTML));")
                }, delaySeconds * 1000L)
                return
            } else {
                mHandler.postDelayed({ fitHeightToContent() }, DELAY_RESIZE_MS) // measure the content height, the page is loaded again after resizing
                info { "height is not set, get height through javascript and wait for next time to clip." }
            }
        }

        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
            super.onReceivedError(view, request, error)
            info {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    "onReceivedError reason:" + error?.errorCode + ", description: " + error?.description + ", error:" + error
                } else {
                    "onReceivedError :" + error
                }
            }
            // Reports HTTP_ERROR for every error the WebView delivers here.
            postError(ClipError.HTTP_ERROR)
        }
    }

    private inner class JsBridge {

        /**
         * The WebView calls this on its JavaScript bridge thread. It parses the extension's JSON
         * into a ClipBean and posts the result to the handler.
         */
        @JavascriptInterface
        fun clipDone(html: String) {
            try {
                val clipBean: ClipBean = Gson().fromJson(html, ClipBean::class.java)
                val reject = System.currentTimeMillis() - startTime
                info { "finish clipping article [${clipBean.title}, ${clipBean.baseURL}], images:${clipBean.imageSources?.size}, it costs ${"".format(reject / 1000f)} seconds" }
                mHandler.post(object : Runnable {
                    override fun run() {
                        delegate?.onClipDone(clipBean, mode)
                    }
                })

            } catch (e: Exception) {
                error { e.toString() }
                postError(ClipError.JAVASCRIPT_ERROR)
            } finally {
                clipping.set(false)
                startTime = 0L
            }
        }

        @JavascriptInterface
        fun log(content: String?) {
            info { content }
        }

        @JavascriptInterface
        fun resize(height: Float) {
            mHandler.post(object : Runnable {
                override fun run() {
                    if (!heightResized) {
                        info { "webPage's height is $height" }
                        val h = (height * Evernote.getAppContext().resources.displayMetrics.density * 2).toInt()
                        minimumHeight = h
                        bottom = h
                        heightResized = true
                        info { "done resizing webView's height to $h" }
                        if (!TextUtils.isEmpty(originalUrl)) {
                            loadUrl(originalUrl!!)
                        }
                    }
                }
            })
        }

        @JavascriptInterface
        fun setSourceCode(html: String) {
            lifecycleHelper.onSourceCode(html)
        }
    }

    override fun dispose() {
        // Disposes lifecycleHelper and every poll timer added to the composite.
        disposables.dispose()
    }

    override fun isDisposed(): Boolean {
        return disposables.isDisposed
    }


    private inner class ErrorNotifier(val owner: WebViewClipper, val error: ClipError) : Runnable {
        override fun run() {
            // Reports the error with an empty message string.
            owner.delegate?.onClipError(error, "")
        }
    }

    enum class ClipMode {
        FULL_PAGE,
        ARTICLE,
        SELECTION,
        DOCUMENT_URL
    }

    enum class ClipError {
        NETWORK_UNAVAILABLE,
        CSP_VIOLATE,
        JAVASCRIPT_ERROR,
        HTTP_ERROR
    }


    override fun fetchSource(isSpeedMode: Boolean) {
        // Outside speed mode, this injects the asset scripts and starts the DOM poll even if the
        // injection reports an error, which is only logged. In speed mode it reports HTTP_ERROR to
        // the delegate on the calling thread.
        if (!isSpeedMode){
            val ins = Evernote.getAppContext().assets
            AssetScriptInjector.injectScripts(this, ins, "", null) { _, error ->
                if (error != null) {
                    info { error.toString() }
                }
                startDomChangeTimer()
            }
        }else{
            delegate?.onClipError(ClipError.HTTP_ERROR, "")
        }
    }

    fun startClip(url: String, handler: Handler, mode: ClipMode) {
        // When offline, this posts NETWORK_UNAVAILABLE and leaves the clipping flag untouched. If
        // a clip is already running, the call is dropped without any callback.
        assert(Looper.myLooper() == Looper.getMainLooper())
        this.mHandler = handler
        if (NetworkUtils.isNetworkUnavailable(context)) {
            info { "unable to clip as the network is unavailable" }
            this.mHandler.post(ErrorNotifier(this, ClipError.NETWORK_UNAVAILABLE))
            return
        }
        if (!clipping.compareAndSet(false, true)) {
            return
        }
        this.mode = mode
        loadUrl(url)
    }

    companion object {
        /**
         * Wait before measuring the height on the first load.
         */
        private const val DELAY_RESIZE_MS = 3000L
    }

}
