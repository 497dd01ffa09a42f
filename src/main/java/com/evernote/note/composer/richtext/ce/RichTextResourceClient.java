/*
 * WebViewClient for the rich-text editor that serves http requests for host android.local from the
 * server at baseUrl, keeping the request path, and lets WebView load every other request itself.
 * Both shouldInterceptRequest overloads send requests to fetchLocalResource with two attempts.
 * Render crashes and kills are reported to the composer through handleRenderError. Scale changes
 * are forwarded to the CeWebView, and navigation is allowed only for file URLs.
 */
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
    /**
     * The same read-only map is attached to every redirected response, letting any origin read it.
     */
    private final Map<String, String> corsHeaders = Collections.singletonMap("Access-Control-Allow-Origin", "*");
    @NonNull
    private RichTextComposerCe composer;
    private final String svgContentType = "image/svg+xml";

    public RichTextResourceClient(@NonNull RichTextComposerCe composer) {
        this.composer = composer;
    }

    /**
     * Redirects only http requests for host android.local, and only while baseUrl is non-null. The
     * path is kept, while protocol, host and port come from baseUrl, so a request for /img/a.png
     * goes to baseUrl's server at /img/a.png. Each IOException is logged and retried up to
     * maxAttempts. After the last failure, or for any other request, null lets WebView load the
     * URL itself.
     */
    private WebResourceResponse fetchLocalResource(Uri uri, int maxAttempts) {
        String localHost = "android.local";
        String httpScheme = "http";
        if (this.baseUrl != null && uri.getScheme().equals(httpScheme) && uri.getHost().equals(localHost)) {
            for (int attempt = 0; attempt < maxAttempts; attempt++) {
                if (attempt > 0) {
                    LOG.info("Retrying");
                }
                try {
                    URL url = this.baseUrl;
                    URL serverUrl = new URL(url.getProtocol(), this.baseUrl.getHost(), this.baseUrl.getPort(), uri.getPath());
                    if (ServiceLocator.features().isVerboseLoggingEnabled()) {
                        TagLogger tagLogger = LOG;
                        StringBuilder sb = new StringBuilder();
                        sb.append("getWebResourceResponse(): ");
                        sb.append(uri);
                        sb.append(" -> ");
                        sb.append(serverUrl.toString());
                        tagLogger.debug(sb.toString());
                    }
                    URLConnection openConnection = serverUrl.openConnection();
                    String contentType = openConnection.getContentType();
                    // Content types with parameters, such as image/svg+xml; charset=utf-8, are cut
                    // down to image/svg+xml; startsWith only matches at the beginning.
                    if (contentType != null && contentType.startsWith("image/svg+xml")) {
                        TagLogger svgLogger = LOG;
                        StringBuilder shortenMessage = new StringBuilder();
                        shortenMessage.append("getWebResourceResponse(): shortening ");
                        shortenMessage.append(contentType);
                        shortenMessage.append(" -> ");
                        shortenMessage.append("image/svg+xml");
                        svgLogger.debug(shortenMessage.toString());
                        contentType = "image/svg+xml";
                    }
                    // WebView reads the connection's stream directly; getContentEncoding is null
                    // when the server sends no encoding header.
                    WebResourceResponse webResourceResponse = new WebResourceResponse(contentType, openConnection.getContentEncoding(), openConnection.getInputStream());
                    webResourceResponse.setResponseHeaders(this.corsHeaders);
                    return webResourceResponse;
                } catch (IOException e) {
                    LOG.error("Can't redirect to web server", e);
                }
            }
            return null;
        }
        if (ServiceLocator.features().isVerboseLoggingEnabled()) {
            TagLogger verboseLogger = LOG;
            StringBuilder message = new StringBuilder();
            message.append("getWebResourceResponse(): ");
            message.append(uri);
            verboseLogger.debug(message.toString());
        }
        return null;
    }

    /**
     * Crash and kill both run the superclass handling first, then report to the composer through
     * handleRenderError.
     */
    @Override
    protected boolean onRenderCrash() {
        super.onRenderCrash();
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
    public void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
        LOG.debug("Page did finish loading");
    }

    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        super.onReceivedError(webView, errorCode, description, failingUrl);
        TagLogger tagLogger = LOG;
        StringBuilder sb = new StringBuilder();
        sb.append("Error occurred: ");
        sb.append(description);
        tagLogger.error(sb.toString());
    }

    /**
     * Casts the view to CeWebView, so attaching this client to any other WebView would throw
     * ClassCastException.
     */
    @Override
    public void onScaleChanged(WebView webView, float oldScale, float newScale) {
        ((CeWebView) webView).setCurrentScale(oldScale, newScale);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
        return fetchLocalResource(webResourceRequest.getUrl(), 2);
    }

    /**
     * Returning false lets WebView load the URL, and only schemes starting with file get it;
     * https, for example, is blocked. A URL without a scheme makes getScheme return null, and the
     * resulting NullPointerException is caught and the URL blocked.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        TagLogger tagLogger = LOG;
        StringBuilder sb = new StringBuilder();
        sb.append("shouldOverrideUrlLoading ");
        sb.append(url);
        tagLogger.debug(sb.toString());
        try {
            return !Uri.parse(url).getScheme().startsWith("file");
        } catch (NullPointerException e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Older overload taking the URL as a string; it parses the string and follows the same path as
     * the request-based overload.
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
        return fetchLocalResource(Uri.parse(url), 2);
    }
}
