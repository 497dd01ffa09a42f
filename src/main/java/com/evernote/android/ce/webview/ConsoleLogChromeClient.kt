/*
 * Forwards messages from a WebView's JavaScript console into LogForest, mapping WARNING, ERROR and
 * DEBUG to the matching Log priorities and every other level to INFO.
 */
package com.evernote.android.ce.webview

import android.util.Log
import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import app.logging.LogForest

class ConsoleLogChromeClient : WebChromeClient() {

    override fun onConsoleMessage(cm: ConsoleMessage): Boolean {
        val message = cm.message()
        val priority = when (cm.messageLevel()) {
            ConsoleMessage.MessageLevel.WARNING -> Log.WARN
            ConsoleMessage.MessageLevel.ERROR -> Log.ERROR
            ConsoleMessage.MessageLevel.DEBUG -> Log.DEBUG
            else -> Log.INFO
        }
        if (LogForest.isLoggable(priority, null)) {
            LogForest.log(priority, null, null, message)
        }
        // Returning true marks the message as handled by this client.
        return true
    }
}
