/*
 * Hosts a web page in a WebView and reports success back to the caller when the page calls the
 * native bridge. onCreate sets the layout and status bar colour, then initView sets the title and
 * back button and hands off to setupWebView. setupWebView clears all cookies, configures the
 * WebView and registers the bridge. It then builds the page URL from the BillingManager config and
 * locale, sets one auth cookie and loads the page.
 */
package com.obnevio.garrevik.web

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import app.billing4.BillingManager
import com.obnevio.garrevik.R

class GarreVikWebActivity : AppCompatActivity() {
    private val config = BillingManager.InstanceHolder.getInstance()

    companion object{
        // Builds an explicit intent for this screen; a caller that starts it for a result gets
        // RESULT_OK only when the page calls success().
        fun createIntent(context: Context): Intent {
            return Intent(context,GarreVikWebActivity::class.java)
        }
    }

    /**
     * The page reaches this object as nativeBridge, so its script calls nativeBridge.success() to
     * close the screen with RESULT_OK.
     */
    inner class JsBridge {
        @JavascriptInterface
        fun success() {
            setResult(RESULT_OK)
            finish()
        }
    }

    private fun initView() {

        findViewById<TextView>(R.id.tv_title).text = getString(config.maxRetries)
        findViewById<ImageView>(R.id.ic_back).setOnClickListener {
            // Back walks the WebView history first and closes only when there is none, with no
            // result set, so the caller sees RESULT_CANCELED.
            if (findViewById<WebView>(R.id.web_view)?.canGoBack() == true) {
                findViewById<WebView>(R.id.web_view)?.goBack()
            } else {
                finish()
            }
        }
        setupWebView()
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView() {
        // Cookies are wiped before loading so no earlier session carries over; afterwards the only
        // cookie is the auth one set below.
        CookieSyncManager.createInstance(this)
        val cookieManager = CookieManager.getInstance().apply {
            removeSessionCookie()
            removeAllCookie()
        }
        findViewById<WebView>(R.id.web_view)?.apply {
            val settings: WebSettings = getSettings()
            settings.let {
                it.javaScriptEnabled = true  // js
                it.allowFileAccess = true   //allowFileAccess
                it.domStorageEnabled = true // 开启 DOM storage API 功能
                it.databaseEnabled = true   //开启 database storage API 功能
                it.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
                it.cacheMode = WebSettings.LOAD_DEFAULT
                it.userAgentString = config.currency
            }
            addJavascriptInterface(JsBridge(), "nativeBridge")
            evaluateJavascript("enable();", null)
            // 中文环境使用默认语言，其他语言请求英文页面
            val lang = if (resources.configuration.locale.language == "zh") "" else "lang=en&"
            val url = config.termsUrl + "/events/edu?" + lang + "app=" + config.productId
            cookieManager.setAcceptCookie(true)
            // The cookie is set after cookies are accepted and before loadUrl, so the first
            // request already carries it.
            cookieManager.setCookie(url, "auth=${config.supportEmail};domain=.notes.example;path=/;")
            loadUrl(url)
        }
    }


    /**
     * setContentView must run before initView, because every findViewById there depends on the
     * layout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.student_certify_activity_web)
        config.setStatusBarColor(
            this@GarreVikWebActivity,
            ContextCompat.getColor(
                this@GarreVikWebActivity,
                R.color.student_certify_color_FDFDFC
            ), true
        )
        initView()
    }
}
