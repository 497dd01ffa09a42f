/*
 * Shows one web page in a WebView, chosen from the Content enum by the "extra_html_content" intent
 * extra. onCreate parses the extra, sets the matching title, wires the done and refresh buttons,
 * then calls initWebView, which configures the view, installs a client and loads the page. The
 * client and onClick share isErrorReceived. A main-frame error sets it and shows the error
 * container, onPageFinished shows the page only while it is clear, and refresh clears it before
 * reloading.
 */
package com.evernote.android.multishotcamera.setting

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

/**
 * MagicHelpActivity
 * 帮助页面Activity
 * 主要功能：
 * 1. 显示帮助文档
 * 2. 显示隐私政策
 * 3. 显示服务条款
 * 4. 支持网页内容加载和错误处理
 */
class MagicHelpActivity :  BetterFragmentActivity(), View.OnClickListener {

    /**
     * Set only by main-frame errors and cleared only by refresh. It keeps onPageFinished, which
     * can also fire after a failed load, from hiding the error container.
     */
    private var isErrorReceived = false

    /**
     * Defaults to HELP and is replaced in onCreate before initWebView reads its url.
     */
    private var contentType : Content = Content.HELP

    enum class Content(var url:String){
        HELP("https://vendor.example/hc/articles/%e5%bf%ab%e9%80%9f%e6%8c%87%e5%8d%97-3/"),
        PRIVACY("https://www.vendor.example/legal-privacy/scannable/"),
        SERVICE("https://www.vendor.example/legal/tos/scannable/");

        companion object {
            /**
             * Matches by case-insensitive substring of the constant name, checked in declaration
             * order, so the first hit wins. "privacy_policy" gives PRIVACY, and a string
             * containing both "help" and "service" gives HELP. An empty or unmatched string falls
             * back to HELP.
             */
            fun parse(source: String): Content {
                val values = values()
                for (value in values) {
                    if (source.contains(value.name, true)) return value
                }

                return HELP
            }
        }
    }

    /**
     * 改变页面状态
     * @param isSuccess 是否加载成功
     */
    private fun changePageState(isSuccess: Boolean) {
        // 控制错误容器的显示状态
        findViewById<RelativeLayout>(R.id.rl_error_container).visibility =
            if (isSuccess) View.GONE else View.VISIBLE
        // 控制WebView的显示状态
        findViewById<WebView>(R.id.amsc_content_webview).visibility =
            if (isSuccess) View.VISIBLE else View.GONE
    }
    /**
     * 初始化WebView
     * 配置WebView的各种参数和客户端
     */
    private fun initWebView() {
        // 获取WebView设置
        val settings: WebSettings = findViewById<WebView>(R.id.amsc_content_webview).settings

        // Wide viewport together with overview mode fits the page width to the screen;
        // single-column layout and textZoom 100 fix the text layout and size.
        settings.useWideViewPort = true
        settings.loadWithOverviewMode = true
        settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        settings.textZoom = 100
        // 设置缓存模式
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE)
        // 启用JavaScript
        settings.javaScriptEnabled = true
        // 根据Android版本设置安全浏览
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The setter exists only from API 26, hence the version check.
            settings.safeBrowsingEnabled = true
        }
        // 设置混合内容模式
        settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW

        // 设置WebView客户端
        findViewById<WebView>(R.id.amsc_content_webview).webViewClient = object : WebViewClient() {
            /**
             * 页面加载完成时调用
             * @param view WebView对象
             * @param url 页面URL
             */
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // 如果没有收到错误，则显示内容
                if (!isErrorReceived) {
                    // Only a load with no main-frame error switches from the error container to
                    // the page.
                    changePageState(isSuccess = true)
                }
            }
            /**
             * 接收到错误时调用
             * @param view WebView对象
             * @param request 资源请求
             * @param error 错误信息
             */
            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                super.onReceivedError(view, request, error)
                // 如果是主框架错误，则显示错误页面
                if (request?.isForMainFrame == true) {
                    isErrorReceived = true
                    changePageState(isSuccess = false)
                }
            }

            /**
             * 接收到SSL错误时调用
             * @param view WebView对象
             * @param handler SSL错误处理器
             * @param error SSL错误信息
             */
            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler, error: SslError?) {
                // 证书无效时取消加载
                handler.cancel()
            }
        }
        // 加载URL
        findViewById<WebView>(R.id.amsc_content_webview).loadUrl(contentType.url)
    }
    /**
     * 点击事件处理
     * @param view 被点击的视图
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            // 点击完成按钮，关闭当前页面
            R.id.amsc_help_complete -> {
                finish()
                // Called right after finish so the slide-out animation applies to this exit.
                overridePendingTransition(0,R.anim.amsc_slide_out_bottom)
            }
            // 点击刷新按钮，重新加载页面
            R.id.tv_refresh -> {
                // Refresh does not hide the error view itself. It stays until the new load reaches
                // onPageFinished without a main-frame error.
                isErrorReceived = false
                findViewById<WebView>(R.id.amsc_content_webview).loadUrl(contentType.url)
            }
            else -> {}
        }
    }
    /**
     * Activity创建时调用
     * @param savedInstanceState 保存的实例状态
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 设置内容视图
        setContentView(R.layout.amsc_help_screen)

        // 获取传入的内容类型
        val stringActivity = intent.getStringExtra("extra_html_content") ?: ""
        // A missing extra becomes an empty string, which parse maps to HELP.
        contentType = Content.parse(stringActivity)

        // 根据内容类型设置标题
        when (contentType) {
            Content.HELP -> {
                findViewById<TextView>(R.id.amsc_help_title).setText(R.string.amsc_getting_started)
            }
            Content.PRIVACY -> {
                findViewById<TextView>(R.id.amsc_help_title).setText(R.string.amsc_settings_privacy_terms)
            }
            Content.SERVICE -> {
                findViewById<TextView>(R.id.amsc_help_title).setText(R.string.amsc_settings_service_terms)
            }
            else -> {}
        }
        // 设置点击事件
        findViewById<TextView>(R.id.amsc_help_complete).setOnClickListener(this)
        // Both buttons route to this activity's onClick, which tells them apart by view id.
        findViewById<TextView>(R.id.tv_refresh).setOnClickListener(this)

        // 初始化WebView
        initWebView()
    }
    /**
     * 是否支持密码锁
     * @return 始终返回true，表示支持密码锁
     */
    override fun isPinLockable(): Boolean = true
}
