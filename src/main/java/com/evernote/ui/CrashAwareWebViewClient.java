package com.evernote.ui;

import android.annotation.TargetApi;
import android.os.Build;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evernote.Evernote;
import com.evernote.util.SystemUtils;

import logging2.TagLogger;

/**
 * Logs and reports WebView renderer loss, separating crashes from kills made to reclaim memory.
 */
public class CrashAwareWebViewClient extends WebViewClient
{
    protected static final TagLogger LOG = TagLogger.forClass(CrashAwareWebViewClient.class);

    /**
     * Called when the rendering process crashed.
     *
     * @return Always returns false.
     */
    protected boolean onRenderCrash()
    {
        LOG.error("The WebView rendering process crashed!. "+getClass().getName());
        SystemUtils.reportException(new Exception("WebView "+SystemUtils.getWebViewConfig(Evernote.getAppContext())+" Render CRASHED: "+getClass().getName()));
        return false;
    }

    /**
     * Only called for "renderer gone" problems that aren't really crashes.
     *
     * @return Always returns true: the problem is handled and the application should not crash.
     */
    protected boolean onRenderKilled()
    {
        LOG.error("System killed the WebView rendering process to reclaim memory. "+getClass().getName());
        SystemUtils.reportException(new Exception("WebView "+SystemUtils.getWebViewConfig(Evernote.getAppContext())+" Render GONE: "+getClass().getName()));
        return true;
    }

    /**
     * This callback exists from API 26 onward.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.O)
    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail)
    {
        // The result tells the WebView whether the app handled the loss. A false result makes the
        // system end the app process, and a true result means the dead WebView must no longer be
        // used.
        if (!detail.didCrash()) {
            return onRenderKilled();
        } else {
            return onRenderCrash();
        }
    }
}
