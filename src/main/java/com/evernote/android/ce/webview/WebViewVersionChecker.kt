/*
 * Finds the installed WebView's version once and shares it. It creates a WebView, reads its user
 * agent and keeps the text after Chrome/. If that fails, it falls back to the WebView package's
 * versionName, and any remaining error yields WebViewVersion.empty, which counts as unknown.
 */
package com.evernote.android.ce.webview

import android.content.Context
import android.content.pm.PackageInfo
import android.os.Build
import android.webkit.WebView
import io.reactivex.Maybe
import io.reactivex.Scheduler
import io.reactivex.Single

class WebViewVersionChecker(
    private val context: Context,
    private val webViewCreator: WebViewFactory,
    private val mainThreadScheduler: Scheduler
) {

    /**
     * Because of cache(), the WebView is created and parsed only on the first subscription, and
     * later subscribers get the stored result.
     */
    private val versionSingle by lazy {
        // Fallback when the user agent of a WebView can't be read
        val versionFromPackage = Maybe.fromCallable<PackageInfo> { queryWebViewPackage() }
            .map { it.versionName }
            .toSingle()

        webViewCreator.createWebView()
            .observeOn(mainThreadScheduler)
            .map { parseChromeVersion(it.settings.userAgentString) }
            .onErrorResumeNext(versionFromPackage)
            .map { WebViewVersion(it, parseMajorVersion(it)) }
            .onErrorReturnItem(WebViewVersion.empty)
            .cache() //execute it once
    }

    private fun parseChromeVersion(userAgent: String): String {
        // For a user agent containing Chrome/83.0.4103.106 followed by a space, this returns
        // 83.0.4103.106; with no space after it, substring throws, which also triggers the package
        // fallback.
        val indexBegin = userAgent.indexOf("Chrome/")
        if (indexBegin < 0) {
            throw IllegalArgumentException("Couldn't parse user agent: $userAgent")
        }
        val indexEnd = userAgent.indexOf(" ", indexBegin)
        return userAgent.substring(indexBegin + "Chrome/".length, indexEnd)
    }

    /**
     * Takes the digits before the first dot, so 83.0.4103.106 gives 83; a non-numeric value throws
     * NumberFormatException, which ends in WebViewVersion.empty.
     */
    private fun parseMajorVersion(version: String): Int {
        return if (version.contains(".")) {
            version.substring(0, /*endIndex*/ version.indexOf("."))
                .toInt()
        } else {
            version.toInt()
        }
    }

    private fun queryWebViewPackage(): PackageInfo? {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            WebView.getCurrentWebViewPackage()
        } else {
            context.packageManager.getPackageInfo("com.google.android.webview", 0)
        }
    }

    fun getVersion(): Single<WebViewVersion> = versionSingle
}
