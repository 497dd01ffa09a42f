/*
 * Bridges JavaScript calls from a WebView to a WebEventDelegate. The page calls
 * handleJavascriptEvent with an event name and an info string, and the EventType whose name
 * matches picks one delegate method. The four ready and clear-history events call delegate methods
 * that take no arguments, so their info string is dropped; the other seven forward it unchanged.
 */
package com.obnevio.selroria.web

import android.util.Log
import android.webkit.JavascriptInterface
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import app.logging.LogForest

class JsEventHandler(
    private val delegate: WebEventDelegate,
    private val activity: AppCompatActivity,
    private val mWebView: WebView
) {
    @JavascriptInterface
    fun handleJavascriptEvent(eventName: String, info: String): Boolean {
        if (LogForest.isLoggable(Log.INFO, null)) {
            LogForest.log(Log.INFO, null, null, "handleJavascriptEvent,eventName:$eventName,info:$info")
        }
        // A name matching no EventType does nothing, and the method still returns true.
        when (eventName) {
            EventType.SEARCH_PAGE_READY.eventName -> {
                delegate.onSearchPageReady()
            }
            EventType.SPEC_PAGE_READY.eventName -> {
                delegate.onSpecPageReady()
            }
            EventType.EDIT_PAGE_READY.eventName -> {
                delegate.onEditPageReady()
            }
            EventType.UPDATE_SEARCH_HISTORY.eventName -> {
                delegate.updateSearchHistory(info)
            }
            EventType.CLEAR_SEARCH_HISTORY.eventName -> {
                delegate.clearSearchHistory()
            }
            EventType.LAUNCH_CAMERA.eventName -> {
                delegate.launchCamera(info)
            }
            EventType.LAUNCH_ALBUM.eventName -> {
                delegate.launchAlbum(info)
            }
            EventType.PAYWALL_MODAL.eventName -> {
                delegate.showPaywall(info)
            }
            EventType.USER_IN_FREE_TRIAL.eventName -> {
                delegate.onUserInFreeTrial(info)
            }
            EventType.SAVE_SUCCESSFUL.eventName -> {
                delegate.onSaveSuccessful(info)
            }
            EventType.ANALYTICS.eventName -> {
                delegate.trackAnalytics(info)
            }
        }
        return true
    }
}
