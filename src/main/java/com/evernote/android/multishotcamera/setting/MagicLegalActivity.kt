/*
 * Shows the legal text bundled as legal.html in the app's assets inside a WebView, with a back
 * button that finishes the screen using a slide-down exit animation. onCreate inflates the layout
 * before initWebView, because the view is looked up by id.
 */
package com.evernote.android.multishotcamera.setting

import android.os.Build
import android.os.Bundle
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageView
import com.evernote.ui.BetterFragmentActivity
import com.obnevio.scannable.R

/**
 * MagicLegalActivity
 * 法律信息页面Activity
 * 主要功能：
 * 1. 显示应用的法律信息
 * 2. 支持网页内容展示
 * 3. 提供返回功能
 */
class MagicLegalActivity : BetterFragmentActivity() {

    // 法律信息页面的URL
    private val mLegalURL =
        "file:///android_asset/legal.html"

    /**
     * 初始化WebView
     * 配置WebView的各种参数
     */
    private fun initWebView() {
        // 获取WebView设置
        val settings: WebSettings = findViewById<WebView>(R.id.amsc_legal_webview).settings

        // Uses the same settings as the help screen's WebView. Unlike that screen, no
        // WebViewClient is installed, so load errors get no custom handling here.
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
            // Guarded because this setter was added in API 26.
            settings.safeBrowsingEnabled = true
        }
        // 设置混合内容模式
        settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW

        // 加载法律信息页面
        findViewById<WebView>(R.id.amsc_legal_webview).loadUrl(mLegalURL)
    }

    /**
     * Activity创建时调用
     * @param savedInstanceState 保存的实例状态
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 设置内容视图
        setContentView(R.layout.amsc_legal_screen)

        // 设置返回按钮点击事件
        findViewById<ImageView>(R.id.amsc_legal_back).setOnClickListener {
            // 关闭当前页面
            finish()
            // 设置退出动画
            overridePendingTransition(0, R.anim.amsc_slide_out_bottom)
        }

        // 初始化WebView
        initWebView()
    }

    /**
     * 是否支持密码锁
     * @return 始终返回true，表示支持密码锁
     */
    override fun isPinLockable(): Boolean = true
}
