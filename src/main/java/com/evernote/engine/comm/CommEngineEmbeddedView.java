/*
 * Hosts a JavaScript-enabled WebView that renders message HTML inside a layout and keeps the
 * WebView's height matched to the page. loadHtml must run first: it stores the activity and
 * placement, sets up the WebView from this layout's children on the first call, applies a fixed
 * starting height for CARD and BANNER, and loads the HTML. Once a page finishes loading, and again
 * after a configuration change, script asks the page for its body height. That height comes back
 * through HeightBridge and is applied on the main thread. Links the page opens are passed to
 * DeepLinkHandler together with the stored placement.
 */
package com.evernote.engine.comm;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.R;
import com.evernote.client.Account2;
import com.evernote.ui.CrashAwareWebViewClient;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.helper.AppHelper;
import com.evernote.ui.widget.MaxWidthRelativeLayout;
import com.evernote.util.SystemUtils;
import com.evernote.util.ThreadUtils;

import app.analytics.Placement;

import deeplink.CommEngineUrls;
import deeplink.DeepLinkHandler;

import logging2.TagLogger;

import java.lang.ref.WeakReference;

public class CommEngineEmbeddedView extends MaxWidthRelativeLayout {
    protected static final TagLogger LOG = TagLogger.forClass(CommEngineEmbeddedView.class);
    /**
     * Debugging is on only when isRestrictedBuild returns exactly FALSE, so a TRUE or null result
     * leaves it off.
     */
    protected static final boolean DEBUG = Boolean.FALSE.equals(Evernote.isRestrictedBuild());

    /**
     * Stays null until the first successful loadHtml, which is why HeightBridge and
     * requestHeightUpdate check it before use.
     */
    protected WebView webView;
    /**
     * Held weakly so this view does not keep the activity from being collected; link handling
     * copes with a cleared reference by passing a null account.
     */
    protected WeakReference<EvernoteFragmentActivity> activityRef;
    protected Placement placement;

    public CommEngineEmbeddedView(Context context) {
        super(context);
    }

    public CommEngineEmbeddedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommEngineEmbeddedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @SuppressLint("ClickableViewAccessibility")
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setUpWebView() throws Exception {
        // If the layout has no child with this id, the next line throws NullPointerException,
        // which loadHtml catches and reports by returning false.
        this.webView = (WebView) this.findViewById(R.id.comm_engine_embedded_web_view);
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setUseWideViewPort(true);
        if (DEBUG) {
            // setWebContentsDebuggingEnabled exists only from API 19 (KitKat), hence the extra
            // level check.
            if (SystemUtils.isApiLevel19Plus()) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }

        // Consume move events so the embedded content cannot be scrolled
        webView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Down and up events return false, so taps still reach the page and its links keep
                // working.
                return (event.getAction() == MotionEvent.ACTION_MOVE);
            }
        });
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Consuming the long click keeps the WebView's own long-press handling from
                // running.
                return true;
            }
        });
        webView.setLongClickable(false);
        // The name must match window.WebViewResizer in the script that requestHeightUpdate runs.
        webView.addJavascriptInterface(new HeightBridge(), "WebViewResizer");

        final CrashAwareWebViewClient client = new CrashAwareWebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The height arrives later and asynchronously, when the page calls
                // HeightBridge.processHeight.
                requestHeightUpdate("onPageFinished");
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // activityRef is always assigned in loadHtml before setUpWebView runs, so the
                // reference itself is never null here, only its target may be.
                EvernoteFragmentActivity epnFragmentActivity = activityRef.get();
                Account2 account = epnFragmentActivity != null ? epnFragmentActivity.getAccount() : null;
                return DeepLinkHandler.overrideUrlLoadingWithReference(
                        CommEngineEmbeddedView.class.getSimpleName(), account, activityRef, placement, url);
            }
        };

        webView.setWebViewClient(client);
    }

    // Receives the rendered content height from the page and resizes the WebView to match
    private class HeightBridge {
        /**
         * WebView calls this on its own background thread, not the UI thread, so the layout change
         * below is posted to the main thread.
         */
        @JavascriptInterface
        public void processHeight(final String heightString) {
            if (null == webView) {
                LOG.warn("processHeight - mWebView is null; aborting");
                return;
            }

            LOG.debug("processHeight - called with unadjusted height = " + heightString);
            boolean updateHeight = false;
            try {
                // The page reports CSS pixels, which are treated as dp; for example "120" at
                // density 2.0 becomes 240 px. Non-numeric input throws here, is logged below, and
                // leaves updateHeight false.
                int resultHeight = AppHelper.dpToPx(Integer.parseInt(heightString));
                final ViewGroup.LayoutParams layoutParams = webView.getLayoutParams();
                int currentHeight = layoutParams.height;
                LOG.debug("processHeight - resultHeight = " + resultHeight + "; currentHeight = " + currentHeight);
                // Zero, negative or unchanged heights are skipped, so a repeated report of the
                // same height causes no extra layout pass.
                updateHeight = (resultHeight > 0 && resultHeight != currentHeight);
            } catch (Exception exception) {
                CommEngineEmbeddedView.LOG.error("processHeight - exception thrown: ", exception);
            }

            if (updateHeight) {
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The string is parsed again on the main thread rather than the value
                            // above being reused, so this parse has its own error handling.
                            int resultHeight = AppHelper.dpToPx(Integer.parseInt(heightString));
                            setWebViewHeight(resultHeight);
                        } catch (Exception exception) {
                            CommEngineEmbeddedView.LOG.error("processHeight/run - exception thrown: ", exception);
                        }
                    }
                });
            }
        }
    }

    private void requestHeightUpdate(String reason) {
        LOG.debug("loadResizeCheckUrl - " + reason + " - called");
        if (null != webView) {
            // The script measures the body's offsetHeight and passes the number to the bridge,
            // where it arrives as a String.
            webView.loadUrl("javascript:window.WebViewResizer.processHeight(document.querySelector('body').offsetHeight);");
        } else {
            LOG.warn("loadResizeCheckUrl - " + reason + " - mWebView is null");
        }
    }

    /**
     * Changes the existing layout params in place; webView must be non-null and attached to a
     * parent, or getLayoutParams returns null and this throws.
     */
    private void setWebViewHeight(int resultHeight) {
        final ViewGroup.LayoutParams layoutParams = webView.getLayoutParams();
        layoutParams.height = resultHeight;
        webView.setLayoutParams(layoutParams);
        webView.requestLayout();
    }

    /**
     * Returns false only when WebView setup fails. Setup happens once and is reused, while the
     * activity and placement are replaced on every call.
     */
    public boolean loadHtml(@NonNull EvernoteFragmentActivity activity, @NonNull Placement placement, @NonNull String htmlContent) {
        LOG.debug("loadHtml - called for placement = " + placement);
        activityRef = new WeakReference<>(activity);
        this.placement = placement;
        if (null == webView) {
            try {
                setUpWebView();
            } catch (Exception exception) {
                LOG.error("loadHtml - exception thrown: ", exception);
                return false;
            }
        }

        // Only CARD and BANNER get a fixed starting height; other placements keep the layout's
        // height until the page reports its own.
        if (this.placement.equals(Placement.CARD)) {
            int desiredHeight = activity.getResources().getDimensionPixelSize(R.dimen.comm_engine_card_placement_height);
            setWebViewHeight(desiredHeight);
        } else if (this.placement.equals(Placement.BANNER)) {
            int desiredHeight = activity.getResources().getDimensionPixelSize(R.dimen.comm_engine_banner_placement_height);
            setWebViewHeight(desiredHeight);
        }

        // Relative references in the HTML resolve against the asset base URL.
        this.webView.loadDataWithBaseURL(CommEngineUrls.assetBaseUrl, htmlContent, "text/html", "UTF-8", null);
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The page is measured again 400 ms after the change, because a new width can change the
        // height of the body.
        ThreadUtils.runAfterDelay(400, true, new Runnable() {
            @Override
            public void run() {
                requestHeightUpdate("onConfigurationChanged");
            }
        });
    }
}
