/*
 * Attaches verbose logging to a WebView for debugging. enableDebugLogging turns on web-contents
 * debugging on API 19 and later. It then replaces the view's chrome client and view client with
 * anonymous subclasses whose callbacks log their arguments, prefixed by the caller's tag, and then
 * defer to the superclass. Beyond logging, these clients add only two behaviors: console messages
 * are reported as handled, and URL overrides go to the supplied handler. Chrome-client entries go
 * to this class's logger, and view-client entries go to CrashAwareWebViewClient's logger.
 */
package com.evernote.util;

import android.annotation.TargetApi;
import android.net.http.SslError;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.ClientCertRequest;
import android.webkit.ConsoleMessage;
import android.webkit.HttpAuthHandler;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import com.evernote.ui.CrashAwareWebViewClient;

import logging2.TagLogger;

public class WebViewDebugHelper {

    protected static final TagLogger LOG = TagLogger.forClass(WebViewDebugHelper.class);

    /**
     * Decides URL loads for the view client. Its return value is passed back unchanged from
     * shouldOverrideUrlLoading, where true tells the WebView not to load the URL itself.
     */
    public interface UrlOverrideHandler {
        boolean handleUrl(WebView view, String url);
    }

    /**
     * Any chrome client or view client already set on webView is replaced. Behavior from those
     * earlier clients is lost unless the handler reproduces it.
     */
    public static void enableDebugLogging(@NonNull WebView webView, @NonNull String tag, @NonNull UrlOverrideHandler urlOverrideHandler) {

        // The build check only logs; execution continues, and debugging is still enabled.
        if (!ServiceLocator.features().isInternalBuild()) {
            LOG.error("enableDebugLogging - called on non-internal build!");
        }

        // setWebContentsDebuggingEnabled exists from API 19. It is static, so it applies to every
        // WebView in the process, not only to webView.
        if (SystemUtils.isApiLevel19Plus()) {
            // A failure here is logged as a warning, and both clients are still installed
            // afterwards.
            try {
                WebView.setWebContentsDebuggingEnabled(true);
            } catch (Exception e) {
                LOG.warn(tag + "/enableDebugLogging - exception thrown but offending code is only run on internal builds: ", e);
            }
        }

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                LOG.debug(tag + "/onConsoleMessage - consoleMessage = " + consoleMessage.message() + "; from line = " + consoleMessage
                        .lineNumber() + " of " + consoleMessage.sourceId());
                return true;
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                LOG.debug(tag + "/onJsAlert - url = "
                        + (url == null ? "null" : url) + "; message = "
                        + (message != null ? message : "null") + "; result = " + result);
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
                LOG.debug(tag + "/onJsBeforeUnload - url = "
                        + (url != null ? url : "null") + "; message = "
                        + (message != null ? message : "null") + "; result = " + result);
                return super.onJsBeforeUnload(view, url, message, result);
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                LOG.debug(tag + "/onJsConfirm - url = "
                        + (url == null ? "null" : url) + "; message = "
                        + (message != null ? message : "null") + "; result = " + result);
                return super.onJsConfirm(view, url, message, result);
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
                    JsPromptResult result) {
                // Unlike the other dialog callbacks, this one does not log the result object.
                LOG.debug(tag + "/onJsPrompt - url = "
                        + (url == null ? "null" : url) + "; message = "
                        + (message == null ? "null" : message) + "; defaultValue = "
                        + (defaultValue != null ? defaultValue : "null"));
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                LOG.debug(tag + "/onProgressChanged - newProgress = " + newProgress);
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                LOG.debug(tag + "/onReceivedTitle - title = " + title);
                super.onReceivedTitle(view, title);
            }
        });
        // CrashAwareWebViewClient is the base class, so its behavior stays in place for every
        // callback not overridden here and after each logged one.
        webView.setWebViewClient(new CrashAwareWebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String loopBackUrl) {
                CrashAwareWebViewClient.LOG.debug("shouldOverrideUrlLoading - url = " + loopBackUrl);
                if (urlOverrideHandler != null) {
                    return urlOverrideHandler.handleUrl(view, loopBackUrl);
                }
                return super.shouldOverrideUrlLoading(view, loopBackUrl);
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                // A null URL skips only the log line; the superclass call always runs. The same
                // null-guard pattern appears in the callbacks below.
                if (url != null) {
                    CrashAwareWebViewClient.LOG.debug(tag + "/doUpdateVisitedHistory - url = " + url + "; isReload = " + isReload);
                }
                super.doUpdateVisitedHistory(view, url, isReload);
            }

            @Override
            public void onFormResubmission(WebView view, Message dontResend, Message resend) {
                if (dontResend != null) {
                    CrashAwareWebViewClient.LOG.debug(tag + "/onFormResubmission - dontResend = " + dontResend.toString());
                }
                if (resend != null) {
                    CrashAwareWebViewClient.LOG.debug(tag + "/onFormResubmission - resend = " + resend.toString());
                }
                super.onFormResubmission(view, dontResend, resend);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                CrashAwareWebViewClient.LOG.debug(tag + "/onLoadResource - url = " + url);
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                CrashAwareWebViewClient.LOG.debug(tag + "/onPageFinished - url = " + url);
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
                // ClientCertRequest exists from API 21, so its host and port are read only there.
                if (request != null && SystemUtils.isApiLevel21Plus()) {
                    CrashAwareWebViewClient.LOG.debug(tag + "/onReceivedClientCertRequest - request = " + request.getHost() + ":" + request.getPort());
                }
                super.onReceivedClientCertRequest(view, request);
            }

            @TargetApi(23)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Request getters need API 21 and error getters need API 23, and each is guarded
                // separately. A missing request or error skips only its own log line.
                if (request != null && SystemUtils.isApiLevel21Plus()) {
                    CrashAwareWebViewClient.LOG.debug(tag + "/onReceivedError - request = " + request.getMethod() + "; " + request.getUrl() + "; "
                            + request.getRequestHeaders());
                }
                if (error != null && SystemUtils.isApiLevel23Plus()) {
                    CrashAwareWebViewClient.LOG.debug(tag + "/onReceivedError - error = " + error.getErrorCode() + "; " + error.getDescription());
                }
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                if (host != null) {
                    CrashAwareWebViewClient.LOG.debug(tag + "/onReceivedHttpAuthRequest - host = " + host);
                }
                if (realm != null) {
                    CrashAwareWebViewClient.LOG.debug(tag + "/onReceivedHttpAuthRequest - host = " + realm);
                }
                super.onReceivedHttpAuthRequest(view, handler, host, realm);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                // The whole logging block is gated on API 21, because the request and response
                // getters need it. Its entries carry the onReceivedError label.
                if (SystemUtils.isApiLevel21Plus()) {
                    if (request != null) {
                        CrashAwareWebViewClient.LOG.debug(tag + "/onReceivedError - request = " + request.getMethod() + "; " + request.getUrl() + "; "
                                + request.getRequestHeaders());
                    }
                    if (errorResponse != null) {
                        CrashAwareWebViewClient.LOG.debug(tag + "/onReceivedError - error = " + errorResponse.getStatusCode() + "; "
                                + errorResponse.getReasonPhrase());
                    }
                }
                super.onReceivedHttpError(view, request, errorResponse);
            }

            @Override
            public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
                if (realm != null) {
                    CrashAwareWebViewClient.LOG.debug(tag + "/onReceivedLoginRequest - realm = " + realm);
                }
                if (account != null) {
                    CrashAwareWebViewClient.LOG.debug(tag + "/onReceivedLoginRequest - account = " + account);
                }
                if (args != null) {
                    CrashAwareWebViewClient.LOG.debug(tag + "/onReceivedLoginRequest - args = " + args);
                }
                super.onReceivedLoginRequest(view, realm, account, args);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Only the error is logged; the decision on the handler is left to the superclass.
                if (error != null) {
                    CrashAwareWebViewClient.LOG.debug(tag + "/onReceivedSslError - error = " + error.toString());
                }
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public void onScaleChanged(WebView view, float oldScale, float newScale) {
                CrashAwareWebViewClient.LOG.debug(tag + "/onScaleChanged - oldScale = " + oldScale + "; newScale = " + newScale);
                super.onScaleChanged(view, oldScale, newScale);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                CrashAwareWebViewClient.LOG.debug(tag + "/shouldInterceptRequest - url = " + url);
                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
                if (event != null) {
                    CrashAwareWebViewClient.LOG.debug(tag + "/shouldOverrideKeyEvent - event = " + event.toString());
                }
                return super.shouldOverrideKeyEvent(view, event);
            }
        });
    }

}
