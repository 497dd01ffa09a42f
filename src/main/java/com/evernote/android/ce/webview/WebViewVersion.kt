/*
 * Holds a WebView version string and its major number; a major of 0 means unknown, and unknown
 * versions count as modern.
 */
package com.evernote.android.ce.webview

data class WebViewVersion(val version: String, val majorVersion: Int) {
    val isUnknown: Boolean
        get() = majorVersion == 0

    val isModernVersion: Boolean
        get() = majorVersion >= 46 || isUnknown

    companion object {
        private val EMPTY = WebViewVersion("", 0)

        val empty
            get() = EMPTY
    }
}
