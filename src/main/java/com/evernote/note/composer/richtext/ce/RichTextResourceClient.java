package com.evernote.note.composer.richtext.ce;

import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import com.evernote.note.composer.richtext.RichTextComposerCe;
import com.evernote.ui.CrashAwareWebViewClient;
import com.evernote.util.ServiceLocator;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.Map;

import logging2.TagLogger;

public class RichTextResourceClient extends CrashAwareWebViewClient {
    protected static final TagLogger LOG = TagLogger.forClass(RichTextResourceClient.class);
    private URL baseUrl;
    private final Map<String, String> corsHeaders = Collections.singletonMap("Access-Control-Allow-Origin", "*");
    @NonNull
    private RichTextComposerCe composer;
    private final String svgContentType = "image/svg+xml";

    public RichTextResourceClient(@NonNull RichTextComposerCe richTextComposerCe) {
        this.composer = richTextComposerCe;
    }

    private WebResourceResponse fetchLocalResource(Uri uri, int i) {
        String str = "android.local";
        String str2 = "http";
        if (this.baseUrl != null && uri.getScheme().equals(str2) && uri.getHost().equals(str)) {
            for (int i2 = 0; i2 < i; i2++) {
                if (i2 > 0) {
                    LOG.info("Retrying");
                }
                try {
                    URL url = this.baseUrl;
                    URL url2 = new URL(url.getProtocol(), this.baseUrl.getHost(), this.baseUrl.getPort(), uri.getPath());
                    if (ServiceLocator.features().isVerboseLoggingEnabled()) {
                        TagLogger tagLogger = LOG;
                        StringBuilder sb = new StringBuilder();
                        sb.append("getWebResourceResponse(): ");
                        sb.append(uri);
                        sb.append(" -> ");
                        sb.append(url2.toString());
                        tagLogger.debug(sb.toString());
                    }
                    URLConnection openConnection = url2.openConnection();
                    String contentType = openConnection.getContentType();
                    // A type with parameters, such as image/svg+xml; charset=utf-8, is cut down to
                    // the bare SVG type.
                    if (contentType != null && contentType.startsWith("image/svg+xml")) {
                        TagLogger tagLogger2 = LOG;
                        StringBuilder sb2 = new StringBuilder();
                        sb2.append("getWebResourceResponse(): shortening ");
                        sb2.append(contentType);
                        sb2.append(" -> ");
                        sb2.append("image/svg+xml");
                        tagLogger2.debug(sb2.toString());
                        contentType = "image/svg+xml";
                    }
                    WebResourceResponse webResourceResponse = new WebResourceResponse(contentType, openConnection.getContentEncoding(), openConnection.getInputStream());
                    // Any origin may read the response, so page scripts can fetch these resources.
                    webResourceResponse.setResponseHeaders(this.corsHeaders);
                    return webResourceResponse;
                } catch (IOException e) {
                    LOG.error("Can't redirect to web server", e);
                }
            }
            return null;
        }
        if (ServiceLocator.features().isVerboseLoggingEnabled()) {
            TagLogger tagLogger3 = LOG;
            StringBuilder sb3 = new StringBuilder();
            sb3.append("getWebResourceResponse(): ");
            sb3.append(uri);
            tagLogger3.debug(sb3.toString());
        }
        return null;
    }

    @Override
    protected boolean onRenderCrash() {
        super.onRenderCrash();
        // Crash and kill are both handed to the composer the same way; returning true reports the
        // event as handled.
        this.composer.handleRenderError();
        return true;
    }

    @Override
    protected boolean onRenderKilled() {
        super.onRenderKilled();
        this.composer.handleRenderError();
        return true;
    }

    @Override
    public void onPageFinished(WebView webView, String str) {
        super.onPageFinished(webView, str);
        LOG.debug("Page did finish loading");
    }

    @Override
    public void onReceivedError(WebView webView, int i, String str, String str2) {
        super.onReceivedError(webView, i, str, str2);
        TagLogger tagLogger = LOG;
        StringBuilder sb = new StringBuilder();
        sb.append("Error occurred: ");
        sb.append(str);
        tagLogger.error(sb.toString());
    }

    @Override
    public void onScaleChanged(WebView webView, float f, float f2) {
        ((CeWebView) webView).setCurrentScale(f, f2);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
        // Both intercept overloads allow two attempts per request.
        return fetchLocalResource(webResourceRequest.getUrl(), 2);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String str) {
        TagLogger tagLogger = LOG;
        StringBuilder sb = new StringBuilder();
        sb.append("shouldOverrideUrlLoading ");
        sb.append(str);
        tagLogger.debug(sb.toString());
        try {
            // Only file URLs are left for the WebView to load; every other URL is overridden. A
            // URL with no scheme throws here and is overridden too.
            return !Uri.parse(str).getScheme().startsWith("file");
        } catch (NullPointerException e) {
            e.printStackTrace();
            return true;
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, String str) {
        return fetchLocalResource(Uri.parse(str), 2);
    }
}
