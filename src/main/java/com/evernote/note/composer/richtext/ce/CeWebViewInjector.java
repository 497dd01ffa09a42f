/*
 * Setter-style helpers that write an IME provider and a WebView version checker straight into
 * package-visible fields of a CeWebView, with no null checks, so these collaborators can be
 * supplied from outside.
 */
package com.evernote.note.composer.richtext.ce;

import com.evernote.android.ce.webview.WebViewVersionChecker;

import keyboard.ImeProvider;

public final class CeWebViewInjector {
    public static void injectCommandHandler(CeWebView ceWebView, ImeProvider imeProvider) {
        ceWebView.inputHelper = imeProvider;
    }

    public static void injectEventHandler(CeWebView ceWebView, WebViewVersionChecker webViewVersionChecker) {
        ceWebView.versionProvider = webViewVersionChecker;
    }
}
