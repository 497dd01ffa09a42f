package com.evernote.ui.helper;

/**
 * Base of the objects a web view exposes to page script with addJavascriptInterface. The
 * subclasses mark each method the page may call with @JavascriptInterface.
 */
public class JsInterfaceBase {

    public JsInterfaceBase() {
    }
}
