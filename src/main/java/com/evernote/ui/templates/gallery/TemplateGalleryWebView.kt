/*
 * Sets up the web view that shows the template gallery. On Android O and later it logs the
 * installed WebView package version and asks for important renderer priority. It then sets a white
 * background and a vertical scrollbar, enables JavaScript and pinch zoom without on-screen zoom
 * buttons, and sends page console output to JavascriptConsoleLogger.
 */
package com.evernote.ui.templates.gallery

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.util.AttributeSet
import android.util.Log
import android.webkit.WebView
import android.webkit.WebViewClient
import com.evernote.note.composer.richtext.ce.JavascriptConsoleLogger
import com.evernote.ui.util.EnWebView
import app.logging.LogForest

@SuppressLint("SetJavaScriptEnabled")
class TemplateGalleryWebView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : EnWebView(context, attrs, defStyleAttr) {

    init {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            WebView.getCurrentWebViewPackage()?.let {
                if (LogForest.isLoggable(Log.DEBUG, null)) {
                    LogForest.log(Log.DEBUG, null, null, "WebView version: " + it.versionName)
                }
            }

            // Passing false keeps the important priority even while the view is not visible.
            setRendererPriorityPolicy(RENDERER_PRIORITY_IMPORTANT, false)
        }
        setBackgroundColor(Color.WHITE)
        isVerticalScrollBarEnabled = true
        // The settings are skipped in the layout editor preview, where isInEditMode is true.
        if (!isInEditMode) {
            with(settings) {
                javaScriptEnabled = true
                builtInZoomControls = true
                displayZoomControls = false
            }
        }

        setWebChromeClient(JavascriptConsoleLogger())
        // Setting a plain WebViewClient keeps page navigation inside this view instead of handing
        // links to another app.
        setWebViewClient(WebViewClient())
    }
}
