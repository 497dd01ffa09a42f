/*
 * Hosts a single sign-on page in a WebView. onCreate wipes cookies, configures the view and calls
 * the subclass's loadUrl, and the subclass's handleUrl decides which navigations the WebView may
 * follow. Page progress drives a progress bar through the chrome client, and main-frame load
 * errors raise dialog 2, which finishes the activity when dismissed. The lock object is shared by
 * showLoadError, onPageFinished and onDestroy, so the progress bar and dialog are not touched
 * while the WebView is being destroyed. Back presses step back through history only while the
 * previous page is on the selected bootstrap profile's service host.
 */
package com.evernote.ui;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.evernote.R;
import com.evernote.ui.helper.AppHelper;
import com.evernote.ui.helper.BootstrapManager;
import com.evernote.ui.helper.ENAlertDialogBuilder;

import api.auth.BootstrapProfile;
import logging2.TagLogger;

public abstract class SSOWebActivity extends BetterFragmentActivity {

    protected static final TagLogger LOG = TagLogger.forClass(SSOWebActivity.class);
    protected WebView webView;
    protected ProgressBar progressBar;
    /**
     * Bound to the main looper, so anything posted here runs on the UI thread whichever thread
     * posts it.
     */
    protected Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Guards the mbIsExited checks in showLoadError and onPageFinished against onDestroy tearing
     * down the WebView at the same time.
     */
    protected final Object lock = new Object();

    private WebChromeClient chromeClient = new WebChromeClient() {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Any exception from the bar updates is logged rather than propagated out of the
            // WebView callback.
            try {
                LOG.debug("onProgressChanged()" + newProgress);
                super.onProgressChanged(view, newProgress);

                // Progress runs from 0 to 100. At 100 the bar is hidden; otherwise it is shown and
                // set, so a value of 40 shows the bar at 40.
                if (newProgress >= 100) {
                    progressBar.setVisibility(ProgressBar.GONE);
                } else {
                    progressBar.setVisibility(ProgressBar.VISIBLE);
                    progressBar.setProgress(newProgress);

                }

            } catch (Exception e) {
                LOG.error("onProgressChanged", e);
            }
        }
    };

    private void showLoadError() {
        // Checked under lock so the dialog is not shown once the activity has exited or while
        // onDestroy is running.
        synchronized (lock) {
            if (!mbIsExited) {
                progressBar.setVisibility(ProgressBar.GONE);
                betterShowDialog(2);
            }
        }
    }

    @Override
    public Dialog buildDialog(int dialogId) {
        // Routes ids passed to betterShowDialog into onCreateDialog, where only ids 2 and 3
        // produce a dialog and any other id gets null.
        return onCreateDialog(dialogId);
    }

    @Override
    public void onBackPressed() {
        // For history [A, B] at index 1, the previous entry is A. The WebView goes back only if
        // A's host equals the selected profile's service host; otherwise, or with no profile, the
        // default back handling runs.
        if (webView.canGoBack()) {
            WebBackForwardList history = webView.copyBackForwardList();
            int index = history.getCurrentIndex();
            if (index > 0) {
                String previousUrl = history.getItemAtIndex(index - 1).getUrl();
                BootstrapProfile bootstrapProfile = BootstrapManager.getInstance().getSelectedProfile();
                if (bootstrapProfile != null && TextUtils.equals(Uri.parse(previousUrl).getHost(),
                        bootstrapProfile.getSettings().getServiceHost())) {
                    webView.goBack();
                    return;
                }
            }
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // CookieSyncManager must exist before onResume and onPause call its getInstance. The
        // cookie store is then emptied so the sign-in page starts with no earlier session.
        CookieSyncManager.createInstance(SSOWebActivity.this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeSessionCookie();
        cookieManager.removeAllCookie();

        setContentView(R.layout.oauth_web);

        webView = findViewById(R.id.oauth_web_view);
        progressBar = findViewById(R.id.circular_progress);
        WebSettings websettings = webView.getSettings();
        // JavaScript is on, and caching is off so each load goes to the network. The page is
        // scaled to fit the view width, with zoom controls.
        websettings.setJavaScriptEnabled(true);
        websettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        websettings.setLoadWithOverviewMode(true);
        websettings.setUseWideViewPort(true);
        websettings.setBuiltInZoomControls(true);
        webView.setWebViewClient(new CrashAwareWebViewClient() {
            @Override
            public void onPageFinished(final WebView view, String url) {
                synchronized (lock) {
                    if (!mbIsExited) {
                        progressBar.setVisibility(ProgressBar.GONE);
                    }
                }
                super.onPageFinished(view, url);

                // Half a second after the page finishes, this forces a new layout and redraw of
                // the WebView, skipped if the activity has exited by then.
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!mbIsExited) {
                            view.requestLayout();
                            view.invalidate();
                        }
                    }
                }, 500L);

            }

            @TargetApi(23)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                CrashAwareWebViewClient.LOG.error("WebActivity:onReceivedError errorCode = " + error.getErrorCode() + " description = " + error.getDescription() + " failingUrl = " + request.getUrl());
                // Only a failure of the page itself raises the error dialog; failing subresources
                // such as images or scripts are just logged.
                if (request.isForMainFrame()) {
                    showLoadError();
                }
                super.onReceivedError(view, request, error);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                CrashAwareWebViewClient.LOG.info("shouldOverrideUrlLoading()::url=" + url);
                // Returning true stops the WebView from loading the URL itself, so the subclass
                // decides whether to follow it or act on it.
                return handleUrl(url);
            }

            @Override
            @SuppressWarnings("deprecation")
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                CrashAwareWebViewClient.LOG.error("WebActivity:onReceivedError errorCode = " + errorCode + " description = " + description + " failingUrl = " + failingUrl);
                showLoadError();
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
        webView.setWebChromeClient(chromeClient);
        loadUrl();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {

            // page could not be loaded
            case 2:
                // The message is chosen when the dialog is built: no-internet text when the
                // network is unreachable, general load trouble otherwise. OK or cancelling removes
                // the dialog and finishes the activity.
                dialog = new ENAlertDialogBuilder(this)
                        .setTitle(R.string.title_load_trouble)
                        .setMessage(AppHelper.isNetworkUnreachable(this) ?
                                R.string.msg_no_internet : R.string.msg_load_trouble)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                betterRemoveDialog(2);
                                finish();
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                betterRemoveDialog(2);
                                finish();
                            }
                        })
                        .create();
                break;

            // network timeout, offers a retry
            case 3:
                // Retry removes the dialog and calls loadUrl again; Cancel or dismissing the
                // dialog finishes the activity.
                dialog = new ENAlertDialogBuilder(this)
                        .setTitle(R.string.title_network_timeout)
                        .setMessage(R.string.msg_network_timeout)
                        .setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                betterRemoveDialog(3);
                                loadUrl();
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                betterRemoveDialog(3);
                                finish();
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                betterRemoveDialog(3);
                                finish();
                            }
                        })
                        .create();
                break;

            default:
                dialog = null;
                break;

        }

        return dialog;
    }

    @Override
    protected void onDestroy() {
        // Teardown holds lock, so a concurrent showLoadError or onPageFinished either completes
        // before the WebView is destroyed or waits until teardown is done.
        synchronized (lock) {
            webView.stopLoading();
            webView.clearView();
            webView.destroy();
            super.onDestroy();
        }
    }

    @Override
    protected void onPause() {
        // Cookie syncing pauses with the activity and restarts in onResume.
        CookieSyncManager.getInstance().stopSync();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        CookieSyncManager.getInstance().startSync();
    }

    @Override
    public String getGAName() {
        return null;
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }

    /**
     * Starts loading the sign-in page; called from onCreate and again by the retry button of
     * dialog 3.
     */
    abstract void loadUrl();

    /**
     * Decides a navigation; its result is returned from shouldOverrideUrlLoading, so true keeps
     * the WebView from loading the URL.
     */
    abstract boolean handleUrl(String location);
}
