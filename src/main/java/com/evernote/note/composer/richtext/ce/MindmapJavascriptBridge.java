/*
 * JavaScript bridge for a mind map page. It passes every collaborator unchanged to CeWebBridge and
 * adds one method the page can call, which hands the label onMindmapViewLoaded to the base class's
 * initialize3.
 */
package com.evernote.note.composer.richtext.ce;

import android.app.Activity;
import android.os.Handler;
import android.webkit.JavascriptInterface;

import com.evernote.android.ce.event.CeJavascriptEventParser;
import com.evernote.client.Account2;

public class MindmapJavascriptBridge extends CeWebBridge {
    public MindmapJavascriptBridge(CeCallbacks ceCallbacks, CeJavascriptEventParser ceJavascriptEventParser, Handler handler, CeWebView ceWebView, ClipboardHandler clipboardHandler, Activity activity, Account2 account2) {
        super(ceCallbacks, ceJavascriptEventParser, handler, ceWebView, clipboardHandler, activity, account2);
    }

    /**
     * The annotation exposes this method to page script; WebView calls it on a background thread,
     * not the main thread.
     */
    @JavascriptInterface
    public void onMindmapViewLoaded() {
        initialize3("onMindmapViewLoaded");
    }
}
