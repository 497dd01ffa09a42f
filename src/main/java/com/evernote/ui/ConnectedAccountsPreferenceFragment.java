/*
 * Shows the account's connected-services web page in a WebView with a progress bar. onCreate
 * resolves the account. onCreateView inflates the layout, configures the WebView and builds a
 * progress dialog, then sets an auth cookie. The page loads only after that call completes, and
 * only while the fragment still has an activity and a WebView. The destroyed flag, set in
 * onDestroy, keeps later web callbacks from touching the progress bar. A non-cancelled result for
 * request code 500 shows a snackbar asking the user to try again.
 */
package com.evernote.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.evernote.client.Account2;
import com.evernote.client.tracker.Tracker;
import com.evernote.util.SnackbarHelper;
import com.evernote.util.ServiceLocator;
import com.obnevio.daltetro.R;

import logging2.TagLogger;

public class ConnectedAccountsPreferenceFragment extends EvernotePreferenceFragment {
    protected static final TagLogger LOG = TagLogger.forClass(ConnectedAccountsPreferenceFragment.class);
    protected WebView webView;
    protected ProgressBar progressBar;
    protected Intent launchIntent;
    protected Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Written only in onDestroy and read by the web callbacks, which can fire after teardown.
     */
    protected boolean destroyed;
    protected ProgressDialog progressDialog;
    protected Account2 account;
    protected Context appContext;
    /**
     * Hides the bar at 100 and otherwise shows it with the current value. Exceptions are logged
     * rather than thrown back into the WebView callback.
     */
    private WebChromeClient chromeClient = new WebChromeClient() {
        public void onProgressChanged(WebView view, int progress) {
            try {
                super.onProgressChanged(view, progress);
                if (destroyed) {
                    return;
                }
                if (progress >= 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(progress);
                }
            } catch (Exception e) {
                LOG.error("onProgressChanged", e);
            }

        }
    };


    /**
     * Enables JavaScript, DOM storage and cookies, and turns off the cache so each load fetches
     * the page fresh.
     */
    private void configureWebView() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setCacheMode(android.webkit.WebSettings.LOAD_NO_CACHE);
        webView.setWebViewClient(new CrashAwareWebViewClient());
        CookieManager.getInstance().setAcceptCookie(true);
        // Hides the bar when a page finishes unless the fragment is destroyed, and only logs load
        // errors. URL loading is never overridden; a URL ending in ConnectedServices.action just
        // records a tracking event.
        CrashAwareWebViewClient webViewClient = new CrashAwareWebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (!destroyed) {
                    progressBar.setVisibility(View.GONE);
                }
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                CrashAwareWebViewClient.LOG.error("onReceivedError errorCode = " + errorCode + " description = " + description + " " +
                        "failingUrl = " + failingUrl);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                CrashAwareWebViewClient.LOG.debug("shouldOverrideUrlLoading: " + url);
                if (destroyed) {
                    return false;
                }
                if (url != null && url.endsWith("ConnectedServices.action")) {
                    Tracker.trackEvent("settings", "openid", "google_openid_off");
                }
                return false;
            }
        };
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(chromeClient);

    }

    /**
     * Returns null when there is no account info. Otherwise it appends the connected-services path
     * and the android layout parameter, so a service URL S becomes
     * S/ConnectedServices.action?layout=android.
     */
    protected String getConnectedServicesUrl() {
        if (account.getAccountInfo() == null) {
            return null;
        }
        return account.getAccountInfo().getServiceUrl() + "/ConnectedServices.action?layout=android";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For code 500, any result other than cancelled shows the try-again message on the
        // WebView. The superclass still receives every result.
        if (requestCode == 500 && resultCode != Activity.RESULT_CANCELED) {
            SnackbarHelper.showSnackbarResOn(webView, R.string.oauth_auth_try_again, 0);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = activity.getApplicationContext();
        launchIntent = activity.getIntent();
        account = ServiceLocator.accountManager().getAccountOrActive(launchIntent);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // With no account, no view is created.
        if (account == null) {
            return null;
        }
        final View rootView = inflater.inflate(R.layout.connected_accounts, container, false);
        webView = rootView.findViewById(R.id.connect_accounts_web);
        progressBar = rootView.findViewById(R.id.connect_accounts_progress);
        configureWebView();
        progressDialog = new ProgressDialog(activity);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setMessage(getString(R.string.processing_request));
        // The URL is computed before the cookie call, and the page loads only when that call
        // completes. The activity and WebView checks skip the load if the fragment was detached in
        // the meantime.
        final String url = getConnectedServicesUrl();
        ServiceLocator.cookieUtil()
                .setAuthCookie("connected accounts pref", account)
                .subscribe(new io.reactivex.functions.Action() {
                    @Override
                    public void run() throws Exception {
                        if (getActivity() != null && webView != null) {
                            webView.loadUrl(url);
                        }
                    }
                });
        return rootView;
    }

    public void onDestroy() {
        // Set before the superclass teardown so late progress and page callbacks see it and leave
        // the views alone.
        destroyed = true;
        super.onDestroy();
    }

    public void onResume() {

        super.onResume();
        Tracker.trackPageView("/connectedAcctSettings");
    }

    public void onStart() {
        super.onStart();
    }

    public void onStop() {
        super.onStop();
    }
}
