package com.evernote.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.client.Account2;
import com.evernote.client.tracker.Tracker;
import com.evernote.util.ServiceLocator;
import app.user.ProfileManager;

import java.util.HashMap;
import java.util.Map;

import logging2.TagLogger;

/**
 * Shows one web page of the service (help, legal, support, promotions, checkout) in a WebView.
 * The intent's data is the page; extras say whether the account's auth cookie is set for it or
 * sent as a header, the title, whether it is shown full screen, and the label of a promotion.
 */
public class WebActivity extends BetterFragmentActivity {

    protected static final TagLogger LOG = TagLogger.forClass(WebActivity.class);

    public static final String EXTRA_TITLE = "title_extra";
    private static final String EXTRA_AUTH_COOKIE = "auth_cookie_extra";
    private static final String EXTRA_AUTH_HEADER = "auth_header_extra";
    private static final String EXTRA_FULL_SCREEN = "full_screen_extra";
    private static final String EXTRA_PROMO_LABEL = "promo_label_extra";

    protected WebView mWebView;
    protected ProgressBar mProgressBar;

    // Intents

    /**
     * The page, as it is, without the account's cookie.
     */
    public static Intent createPlainIntent(Context context, Uri uri) {
        return new Intent(context, WebActivity.class).setData(uri);
    }

    public static Intent createIntent(Context context, Uri uri) {
        return createPlainIntent(context, uri);
    }

    /**
     * The page with the given title (null: the page's own title).
     */
    public static Intent createIntent(Context context, Uri uri, @Nullable String title) {
        return createPlainIntent(context, uri).putExtra(EXTRA_TITLE, title);
    }

    public static Intent newIntent(Context context, Uri uri, @Nullable String title) {
        return createIntent(context, uri, title);
    }

    public static Intent createWebIntent(Context context, Uri uri) {
        return createPlainIntent(context, uri);
    }

    public static Intent createWebIntent(Context context, Uri uri, @Nullable String title) {
        return createIntent(context, uri, title);
    }

    public static Intent createWebActivityIntent(Context context, Uri uri) {
        return createPlainIntent(context, uri);
    }

    public static Intent createSimpleIntent(Context context, Uri uri) {
        return createPlainIntent(context, uri);
    }

    /**
     * A promotion page; the label (if any) is tracked when the page is shown.
     */
    public static Intent createPromoIntent(Context context, Uri uri, @Nullable String eventLabel) {
        return createPlainIntent(context, uri).putExtra(EXTRA_PROMO_LABEL, eventLabel);
    }

    /**
     * A page of the account (activation, redeeming a code), opened with the account's auth cookie.
     */
    public static Intent createActivateIntent(Context context, Uri uri) {
        return createCookieIntent(context, uri, true);
    }

    /**
     * The page, with the account's auth cookie set for it when withCookie is true.
     */
    public static Intent createCookieIntent(Context context, Uri uri, boolean withCookie) {
        return createPlainIntent(context, uri).putExtra(EXTRA_AUTH_COOKIE, withCookie);
    }

    /**
     * The page, with the account's auth cookie set for it and/or sent as a Cookie header of the
     * first request.
     */
    public static Intent createCookieHeaderIntent(Context context, Uri uri, boolean withCookie, boolean withHeader) {
        return createCookieIntent(context, uri, withCookie).putExtra(EXTRA_AUTH_HEADER, withHeader);
    }

    /**
     * A support ticket (work order) page, opened with the account's auth cookie when withCookie is
     * true.
     */
    public static Intent createWorkOrderIntent(Context context, Uri uri, boolean withCookie) {
        return createCookieIntent(context, uri, withCookie);
    }

    /**
     * The page with every option: auth cookie, auth header, full screen.
     */
    public static Intent createFullIntent(Context context, Uri uri, boolean withCookie, boolean withHeader,
                                          boolean fullScreen) {
        return createCookieHeaderIntent(context, uri, withCookie, withHeader).putExtra(EXTRA_FULL_SCREEN, fullScreen);
    }

    /**
     * The account page of the service, signed in.
     */
    public static Intent createIntentForAccount(@NonNull Account2 account) {
        Uri uri = Uri.parse(account.getAccountInfo().getWebPrefixUrl() + "/Settings.action");
        return createCookieIntent(Evernote.getAppContext(), uri, true).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /**
     * The checkout page of the account, signed in.
     */
    public static Intent createUpgradeIntent(@NonNull Account2 account, Context context) {
        return createCookieIntent(context, checkoutUri(account, null, null), true);
    }

    /**
     * The checkout page with the given offer.
     */
    public static Intent createUpgradeIntentWithItem(@NonNull Account2 account, Context context, String offerCode) {
        return createCookieIntent(context, checkoutUri(account, null, offerCode), true);
    }

    /**
     * The checkout page for the given item with the given offer.
     */
    public static Intent createUpgradeIntentWithOffer(@NonNull Account2 account, Context context, String itemCode,
                                                      String offerCode) {
        return createCookieIntent(context, checkoutUri(account, itemCode, offerCode), true);
    }

    private static Uri checkoutUri(@NonNull Account2 account, @Nullable String itemCode, @Nullable String offerCode) {
        Uri.Builder builder = Uri.parse(account.getAccountInfo().getWebPrefixUrl()).buildUpon().appendEncodedPath("Checkout.action");
        if (!TextUtils.isEmpty(itemCode)) {
            builder.appendQueryParameter("itemCode", itemCode);
        }
        if (!TextUtils.isEmpty(offerCode)) {
            builder.appendQueryParameter("offer", offerCode);
        }
        return builder.build();
    }

    // Screen

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri uri = intent.getData();
        if (uri == null) {
            LOG.error("onCreate - no page to show; finishing");
            finish();
            return;
        }

        if (intent.getBooleanExtra(EXTRA_FULL_SCREEN, false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (getSupportActionBar() != null) {
                getSupportActionBar().hide();
            }
        }
        String title = intent.getStringExtra(EXTRA_TITLE);
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }

        FrameLayout root = new FrameLayout(this);
        mWebView = new WebView(this);
        root.addView(mWebView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mProgressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        root.addView(mProgressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);

        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                mProgressBar.setProgress(newProgress);
                mProgressBar.setVisibility(newProgress >= 100 ? ProgressBar.GONE : ProgressBar.VISIBLE);
            }

            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                if (TextUtils.isEmpty(getIntent().getStringExtra(EXTRA_TITLE)) && !TextUtils.isEmpty(pageTitle)) {
                    setTitle(pageTitle);
                }
            }
        });

        String promoLabel = intent.getStringExtra(EXTRA_PROMO_LABEL);
        if (savedInstanceState == null && !TextUtils.isEmpty(promoLabel)) {
            Tracker.trackEvent("promotion", "show_web", promoLabel, 0L);
        }

        if (savedInstanceState != null) {
            mWebView.restoreState(savedInstanceState);
            return;
        }

        String url = uri.toString();
        Map<String, String> headers = new HashMap<>();
        Account2 account = getAccount();
        boolean withCookie = intent.getBooleanExtra(EXTRA_AUTH_COOKIE, false);
        boolean withHeader = intent.getBooleanExtra(EXTRA_AUTH_HEADER, false);
        if (withCookie || withHeader) {
            try {
                String cookie = ServiceLocator.cookieUtil().getAuthCookieValue(account);
                if (withCookie) {
                    CookieManager.getInstance().setCookie(url, cookie);
                }
                if (withHeader) {
                    headers.put("Cookie", cookie);
                }
            } catch (Exception e) {
                // no signed-in account: the page is opened without the cookie
                LOG.warn("onCreate - no auth cookie for the page", e);
            }
        }
        mWebView.loadUrl(url, headers);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mWebView != null) {
            mWebView.saveState(outState);
        }
    }

    @Override
    public void onBackPressed() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }

    /**
     * Gives page script the signed-in user's public profile: user id, nickname and avatar URL.
     * Without a profile login the id is "0" and the texts are empty.
     */
    public static class PersonalInfoBridge {

        @JavascriptInterface
        public String getUserId() {
            return ProfileManager.isLoggedInUser() ? String.valueOf(ProfileManager.getInstance().getUserId()) : "0";
        }

        @JavascriptInterface
        public String getNickname() {
            return ProfileManager.isLoggedInUser() ? ProfileManager.getInstance().getNickname() : "";
        }

        @JavascriptInterface
        public String getAvatarUrl() {
            return ProfileManager.isLoggedInUser() ? ProfileManager.getInstance().getAvatarUrl() : "";
        }
    }
}
