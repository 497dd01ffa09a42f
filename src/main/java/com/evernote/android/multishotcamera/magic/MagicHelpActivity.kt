/*
 * Shows the help, privacy or terms page in a WebView, chosen by the "extra_html_content" string.
 * It sets the matching title, loads the page's URL without cache, and switches between the page
 * and an error panel. The isErrorReceived flag ties the WebViewClient callbacks to the refresh
 * button. A main-frame error shows the panel and blocks onPageFinished from hiding it until
 * refresh clears the flag and reloads.
 */
package com.evernote.android.multishotcamera.magic

import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.RelativeLayout
import android.widget.TextView
import com.evernote.ui.BetterFragmentActivity
import com.obnevio.scannable.R

open class MagicHelpActivity : BetterFragmentActivity(), View.OnClickListener {
    /**
     * Stays HELP until onCreate parses the intent extra.
     */
    private var contentType = Content.HELP

    /**
     * Set only by a main-frame error and cleared only by refresh. It keeps onPageFinished, which
     * can still run after a failed load, from hiding the error panel.
     */
    private var isErrorReceived = false

    /**
     * True shows the WebView and hides the error panel; false does the reverse.
     */
    private fun changePageState(normal: Boolean) {
        findViewById<RelativeLayout>(R.id.rl_error_container).visibility = if (normal) View.GONE else View.VISIBLE
        findViewById<WebView>(R.id.amsc_content_webview).visibility = if (normal) View.VISIBLE else View.GONE
    }

    private fun initWebView() {
        with(findViewById<WebView>(R.id.amsc_content_webview).settings) {
            useWideViewPort = true
            loadWithOverviewMode = true
            layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
            textZoom = 100
            cacheMode = WebSettings.LOAD_NO_CACHE
            javaScriptEnabled = true

            // safeBrowsingEnabled exists only from API 26, hence the version check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                safeBrowsingEnabled = true
            }
            mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }
        findViewById<WebView>(R.id.amsc_content_webview).webViewClient = object : WebViewClient() {
            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler, error: SslError?) {
                // Any SSL error cancels the load instead of proceeding.
                handler.cancel()
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                if (!isErrorReceived) {
                    changePageState(true)
                }
            }

            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                super.onReceivedError(view, request, error)
                // Sub-resource failures are ignored, so only a failed page itself swaps in the
                // error panel.
                if (request != null && request.isForMainFrame) {
                    isErrorReceived = true
                    changePageState(false)
                }
            }

        }
        // The client is installed before loading so its callbacks see this load.
        findViewById<WebView>(R.id.amsc_content_webview).loadUrl(contentType.url)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.amsc_activity_help)
        // A missing extra is replaced before parsing, and any string not naming a constant yields
        // HELP.
        val contentExtra = this.intent.getStringExtra("extra_html_content") ?: ""

        contentType = Content.parse(contentExtra)
        when (contentType) {
            Content.HELP -> findViewById<TextView>(R.id.amsc_help_title).setText(com.evernote.android.multishotcamera.R.string.amsc_getting_started)
            Content.PRIVACY -> findViewById<TextView>(R.id.amsc_help_title).setText(com.evernote.android.multishotcamera.R.string.amsc_settings_privacy_terms)
            Content.SERVICE -> findViewById<TextView>(R.id.amsc_help_title).setText(com.evernote.android.multishotcamera.R.string.amsc_settings_service_terms)
        }



        findViewById<TextView>(R.id.amsc_help_complete).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_refresh).setOnClickListener(this)
        initWebView()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.amsc_help_complete -> {
                finish()
                // Passing 0 gives no enter animation, while this screen slides out to the bottom.
                overridePendingTransition(0, com.evernote.android.multishotcamera.R.anim.amsc_slide_out_bottom)
            }
            R.id.tv_refresh -> {
                // Clearing the flag first lets onPageFinished show the page again. The error panel
                // stays visible until that callback runs.
                isErrorReceived = false
                findViewById<WebView>(R.id.amsc_content_webview).loadUrl(contentType.url)
            }
        }
    }

    override fun isPinLockable(): Boolean {
        return true
    }


    enum class Content(var url: String) {
        HELP("https://company.example/hc/articles/%e5%bf%ab%e9%80%9f%e6%8c%87%e5%8d%97-3/"),

        PRIVACY("https://www.company.example/legal-privacy/scannable/"),

        SERVICE("https://www.company.example/legal/tos/scannable/");

        companion object {
            /**
             * Matches constant names case-insensitively, so "privacy" gives PRIVACY. Unmatched
             * strings, including empty ones, fall back to HELP.
             */
            fun parse(source: String): Content {
                for (content in values()) {
                    if (source.equals(content.name, ignoreCase = true)) {
                        return content
                    }
                }
                return HELP
            }
        }
    }
}
