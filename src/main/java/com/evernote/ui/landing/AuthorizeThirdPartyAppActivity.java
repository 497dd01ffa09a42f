/*
 * Handles two intent actions for outside callers. The authorize action shows a login page in a web
 * view and hands back the OAuth callback URL. The profile name query hands back the current
 * profile name and finishes at once. For authorize, onCreate first sets a cancelled result, then
 * closes unless the authorization URL is https and its host is one of three fixed hosts.
 * createFragment applies the same URL test, plus the action and an active account, before creating
 * the retained web view fragment. That fragment sets an auth cookie on a background thread and
 * then loads the URL; its web view client catches the en-oauth callback, stores it as the result
 * and finishes the activity.
 */
package com.evernote.ui.landing;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import api.auth.BootstrapProfile;
import com.evernote.R;
import logging2.TagLogger;
import com.evernote.ui.CrashAwareWebViewClient;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.helper.BootstrapManager;
import com.evernote.util.ServiceLocator;
import com.evernote.util.SystemUtils;

public class AuthorizeThirdPartyAppActivity extends EvernoteFragmentActivity {

    protected static final TagLogger logger = TagLogger.forClass(AuthorizeThirdPartyAppActivity.class);

    /**
     * Accepts only a non-empty URL whose scheme is https and whose host equals one of three fixed
     * names, both compared without case. A URL with no host gives a null host, which matches none
     * of the names, so it is rejected. For example, an http URL on an allowed host returns false
     * at the scheme check.
     */
    private static boolean isAcceptedAuthorizationUrl(String authorizationUrl) {
        if (TextUtils.isEmpty(authorizationUrl)) {
            return false;
        }
        Uri authorizationUri = Uri.parse(authorizationUrl);
        if (!"https".equalsIgnoreCase(authorizationUri.getScheme())) {
            return false;
        }
        String host = authorizationUri.getHost();
        return "www.service.example".equalsIgnoreCase(host) ||
                "sandbox.service.example".equalsIgnoreCase(host) ||
                "app.service-cn.example".equalsIgnoreCase(host);
    }

    /**
     * Runs the same three checks as isAcceptedAuthorizationUrl, but logs which one failed before
     * finishing. When every check passes it simply returns, leaving the activity open for the
     * fragment with the cancelled result already in place.
     */
    private void checkAuthorizationUrl() {

        // Default result is cancelled, a callback url will set it to okay.
        returnCallbackUrl(null);

        final String authorizationUrl = getIntent().getStringExtra("authorization_url");
        if (TextUtils.isEmpty(authorizationUrl)) {
            logger.warn("no uri passed, return cancelled");
            finish();
            return;
        }

        Uri authorizationUri = Uri.parse(authorizationUrl);
        if (!"https".equalsIgnoreCase(authorizationUri.getScheme())) {
            logger.warn("https required, return cancelled");
            finish();
            return;
        }

        String host = authorizationUri.getHost();
        if (!("www.service.example".equalsIgnoreCase(host)) &&
                !("sandbox.service.example".equalsIgnoreCase(host)) &&
                !("app.service-cn.example".equalsIgnoreCase(host))) {
            logger.warn("unacceptable host, return cancelled");
            finish();
            return;
        }
    }

    /**
     * Prefers the profile name from the account's info. Only when that info is null does it fall
     * back to the profile selected in BootstrapManager, and it returns null if neither yields one.
     */
    private String getProfileName() {
        String profileName = null;

        if (getAccount().getAccountInfo() != null) {
            profileName = getAccount().getAccountInfo().getProfileName();
        } else {
            BootstrapProfile profile = BootstrapManager.getInstance().getSelectedProfile();
            if (profile != null) {
                profileName = profile.getName();
            }
        }

        return profileName;
    }

    /**
     * Answers the profile name query. A null or empty name gives RESULT_CANCELED with no data;
     * otherwise the result is RESULT_OK with the name under bootstrap_profile_name. Either way the
     * activity finishes right away, without showing a fragment.
     */
    private void returnBootstrapProfileName() {
        String profileName = getProfileName();

        if (TextUtils.isEmpty(profileName)) {
            logger.warn("onGetBootstrapProfileName - name is empty, abort!");
            setResult(RESULT_CANCELED);
        } else {
            Intent result = new Intent();
            result.putExtra("bootstrap_profile_name", profileName);
            setResult(RESULT_OK, result);
        }

        finish();
    }

    /**
     * Always attaches an intent carrying the URL extra, even a null one. A null or empty URL sets
     * RESULT_CANCELED and anything else RESULT_OK. It is called with null at the start of
     * authorization and with the caught callback URL by the fragment's web view client.
     */
    protected void returnCallbackUrl(String url) {
        Intent result = new Intent();
        result.putExtra("oauth_callback_url", url);
        setResult(TextUtils.isEmpty(url) ? RESULT_CANCELED : RESULT_OK, result);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_shell;
    }

    @Override
    public EvernoteFragment createFragment() {
        // Returns the web view fragment only when all three conditions hold: the authorize action,
        // an active account and an accepted URL. Otherwise it returns null, so the profile name
        // query and rejected URLs get no fragment.
        if ("com.obnevio.scannable.action.AUTHORIZE".equals(getIntent().getAction())
                && ServiceLocator.accountManager().hasActiveAccount()
                && isAcceptedAuthorizationUrl(getIntent().getStringExtra("authorization_url"))) {

            return AuthorizeThirdPartyAppFragment.newInstance();
        }

        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final String action = getIntent().getAction();

        // A launch with no action cannot be routed, so it closes without setting a result here.
        if (action == null) {
            logger.warn("action is null");
            finish();
            return;
        }

        if (action.equals("com.obnevio.scannable.action.AUTHORIZE")) {
            checkAuthorizationUrl();
        } else if (action.equals("com.obnevio.scannable.action.GET_BOOTSTRAP_PROFILE_NAME")) {
            returnBootstrapProfileName();
        } else {
            logger.warn("action not supported " + action);
            finish();
        }
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }

    @Override
    public String getGAName() {
        return "AuthorizeThirdPartyAppActivity";
    }

    /**
     * Hosts the authorization page in a WebView. webViewActive is true from the end of
     * onCreateView until onDestroyView, so getWebView returns null while no view is attached; this
     * guards the delayed load after the cookie task.
     */
    public static class AuthorizeThirdPartyAppFragment extends EvernoteFragment {

        protected String authorizationUrl;
        private WebView webView;
        private boolean webViewActive;
        private boolean isSandbox;

        /**
         * setRetainInstance(true) keeps this instance, with its webView and authorizationUrl
         * fields, across configuration changes. onCreateView then builds a new WebView and starts
         * no load when savedInstanceState is not null.
         */
        public static AuthorizeThirdPartyAppFragment newInstance() {
            AuthorizeThirdPartyAppFragment fragment = new AuthorizeThirdPartyAppFragment();
            fragment.setRetainInstance(true);
            return fragment;
        }

        /**
         * Detaches the WebView from its parent before destroy() and clears the field, so a second
         * call does nothing. It runs at the top of onCreateView to drop any earlier WebView, and
         * again in onDestroy.
         */
        private void destroyWebView() {
            if (webView != null) {
                ViewGroup parent = (ViewGroup) webView.getParent();
                if (parent != null) {
                    parent.removeView(webView);
                }

                webView.destroy();
                webView = null;
            }
        }

        /**
         * Sets the cookie off the main thread, then loads the URL in onPostExecute on the main
         * thread. The load happens only if the fragment is still attached and its view is active;
         * if the view was torn down meanwhile, the load is dropped. THREAD_POOL_EXECUTOR lets the
         * task run alongside other AsyncTasks rather than waiting on the serial default.
         */
        private void setCookieAndLoadUrl() {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    setAuthCookie(getAccount().getAccountInfo().getAuthToken());

                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    WebView webView = getWebView();

                    if (isAttachedToActivity() && mActivity != null && webView != null) {
                        webView.loadUrl(authorizationUrl);
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        // Before Lollipop cookies are persisted through CookieSyncManager.
        private void setCookieLegacy(String host, String cookieValue) {
            CookieSyncManager.createInstance(mActivity);
            CookieManager.getInstance().setCookie(host, cookieValue);
            CookieSyncManager.getInstance().sync();
        }

        /**
         * On API 21 and up, flush() writes the cookie to storage directly, with no
         * CookieSyncManager.
         */
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        private void setCookieAndFlush(String host, String cookieValue) {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setCookie(host, cookieValue);
            cookieManager.flush();
        }

        public WebView getWebView() {
            return webViewActive ? webView : null;
        }

        /**
         * Uses the host of the account's service URL as the cookie's URL and sets a quoted auth
         * value; for example, token abc gives auth="abc";. If the service URL has no host, nothing
         * is set and the later load goes ahead without the cookie.
         */
        protected void setAuthCookie(String token) {
            String serviceHost = Uri.parse(getAccount().getAccountInfo().getServiceUrl()).getHost();
            if (serviceHost == null) {
                return;
            }

            String cookieValue = "auth=\"" + token + "\";";

            if (SystemUtils.isApiLevel21Plus()) {
                setCookieAndFlush(serviceHost, cookieValue);
            } else {
                setCookieLegacy(serviceHost, cookieValue);
            }
        }

        /**
         * Only URLs with the en-oauth scheme are caught. The full URL becomes the activity result,
         * the activity finishes, and returning true stops the WebView from trying to load it.
         * Every other URL falls through to the base client.
         */
        private CrashAwareWebViewClient webViewClient = new CrashAwareWebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                Uri uri = Uri.parse(url);
                String scheme = uri.getScheme();
                if ("en-oauth".equals(scheme)) {
                    ((AuthorizeThirdPartyAppActivity) mActivity).returnCallbackUrl(url);
                    mActivity.finish();
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        };

        @Override
        protected String getFragmentName() {
            return "AuthorizeThirdPartyAppFragment";
        }

        @Override
        public String getGAName() {
            return "AuthorizeThirdPartyApp";
        }

        @Override
        public int getDialogId() {
            return -1;
        }

        @Override
        public void onAttach(Activity activity) {
            // Any other host activity is rejected because the web view client casts mActivity to
            // this activity type to return the callback URL.
            if (!(activity instanceof AuthorizeThirdPartyAppActivity)) {
                throw new IllegalArgumentException();
            }

            super.onAttach(activity);
            if (mActivity == null && activity instanceof EvernoteFragmentActivity) {
                mActivity = (EvernoteFragmentActivity) activity;
            }

            authorizationUrl = (mActivity != null && ((EvernoteFragmentActivity) mActivity).getIntent() != null) ? mActivity.getIntent().getStringExtra("authorization_url") : null;
            // The sandbox host gets a plain Sandbox title and, in onCreateView, a load that skips
            // the cookie step.
            isSandbox = !TextUtils.isEmpty(authorizationUrl) && Uri.parse(authorizationUrl).getHost().equalsIgnoreCase("sandbox.service.example");

            if (isSandbox) {
                setScreenTitle("Sandbox");
            } else {
                setScreenTitle(mActivity != null ? ((EvernoteFragmentActivity) mActivity).getString(R.string.authorize_app) : activity.getString(R.string.authorize_app));
            }
        }

        @SuppressLint("SetJavaScriptEnabled")
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            destroyWebView();

            webView = new WebView(mActivity);
            webView.setWebViewClient(webViewClient);
            webView.getSettings().setJavaScriptEnabled(true);

            // Loads only on a first creation and only for an accepted URL; when savedInstanceState
            // is non-null, no load is started here.
            if (savedInstanceState == null && isAcceptedAuthorizationUrl(authorizationUrl)) {
                // Sandbox URLs load at once without the auth cookie. Other hosts go through
                // setCookieAndLoadUrl, which loads only after the cookie is set.
                if (isSandbox) {
                    webView.loadUrl(authorizationUrl);
                } else {
                    if (!TextUtils.isEmpty(authorizationUrl)) {
                        setCookieAndLoadUrl();
                    }
                }
            }

            // Set after the WebView exists, so getWebView, and with it the delayed load, sees this
            // view.
            webViewActive = true;
            return webView;
        }

        @Override
        public void onDestroy() {
            destroyWebView();
            super.onDestroy();
        }

        @Override
        public void onDestroyView() {
            // Cleared first so a pending cookie task will not load into a view being removed. The
            // WebView itself is kept until onDestroy.
            webViewActive = false;
            super.onDestroyView();
        }

        @Override
        public void onPause() {
            super.onPause();
            // Forwards the pause to the WebView so it pauses its own work along with the fragment;
            // onResume below mirrors this.
            webView.onPause();
        }

        @Override
        public void onResume() {
            webView.onResume();
            super.onResume();
        }
    }
}
