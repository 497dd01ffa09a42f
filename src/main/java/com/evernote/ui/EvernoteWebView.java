/*
 * WebView that sends touches through a ZoomGestureHandler, blocks normal long clicks, reports
 * scrolls to a listener and tells its ContentWebViewClient when content height is known. The
 * handler and the client are both set by setWebViewClient(ContentWebViewClient), so before that
 * call touches go straight to WebView and no height callback fires.
 */
package com.evernote.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.evernote.ui.helper.ZoomGestureHandler;

import logging2.TagLogger;

public class EvernoteWebView extends WebView {

    protected static final TagLogger LOG = TagLogger.forClass(EvernoteWebView.class);

    private ZoomGestureHandler gestureHandler;

    /**
     * Reset to false before each touch. When it is true after the gesture handler, which was given
     * this view, has seen the event, the event is consumed and WebView never gets it.
     */
    public boolean touchConsumed = false;

    private ScrollListener scrollListener;

    private ContentWebViewClient pageClient;

    public abstract static class ContentWebViewClient extends CrashAwareWebViewClient {
        public abstract void onContentHeightAvailable();
    }

    public EvernoteWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public EvernoteWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EvernoteWebView(Context context) {
        super(context);
    }

    /**
     * Runs WebView's own long click, which the override below blocks; errors are logged, not
     * thrown.
     */
    public final void passOnLongClick2() {
        try {
            super.performLongClick();
        } catch (Exception e) {
            LOG.error("passOnLongClick()::error", e);
        }
    }

    // Long clicks are swallowed here; passOnLongClick2() forwards them to the WebView.
    @Override
    public boolean performLongClick() {
        return false;
    }

    /**
     * Calls onContentHeightAvailable on every extent computation while content height is above
     * zero, so the client may be told more than once.
     */
    @Override
    protected int computeVerticalScrollExtent() {
        if (getContentHeight() > 0) {
            if (pageClient != null) {
                pageClient.onContentHeightAvailable();
            }
        }
        return super.computeVerticalScrollExtent();
    }

    @Override
    public int computeVerticalScrollRange() {
        return super.computeVerticalScrollRange();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldL, int oldT) {
        // Negative top offsets are clamped to 0 for both the listener and WebView.
        if (t < 0)
            t = 0;

        if (scrollListener != null)
            scrollListener.onWebViewScrolled(l, t, oldL, oldT);

        super.onScrollChanged(l, t, oldL, oldT);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            touchConsumed = false;
            if (gestureHandler != null) {
                gestureHandler.handleTouchEvent(event);
                if (touchConsumed)
                    return true;
            }
            return super.onTouchEvent(event);
        } catch (Exception e) {
            LOG.error("onTouchEvent()::", e);
        }
        return false;
    }


    public void setOnScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    /**
     * Overloads rather than overrides setWebViewClient, so a plain WebViewClient bypasses the
     * gesture handler and the height callback. Rendering is switched to a software layer, and any
     * failure there is ignored.
     */
    public void setWebViewClient(ContentWebViewClient client) {
        this.gestureHandler = new ZoomGestureHandler(getContext(), this);
        super.setWebViewClient(client);
        this.pageClient = client;
        try {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        } catch (Throwable t) {
        }
    }

    public interface ScrollListener {
        public abstract void onWebViewScrolled(int vx, int vy, int oldvx, int oldvy);
    }

}
