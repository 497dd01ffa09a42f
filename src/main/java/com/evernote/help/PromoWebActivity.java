/*
 * Hosts one WebView that walks the user through a promotion activation flow and turns the page it
 * reaches into a result for the calling activity. The caller passes the first page as the "URL"
 * extra. The WebView client checks every navigation. Landing pages on the account's service host
 * are sent through setAuthToken so the web session carries the app's token. Pages whose last path
 * segment contains the success, congrats or ineligible marker finish the activity with an
 * ActivationResponse ordinal in the "URL_RESPONSE" extra. Dialog 828 is a progress spinner shown
 * while a page loads, and dialog 1 confirms leaving when Back is pressed.
 */
package com.evernote.help;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.evernote.R;
import com.evernote.client.EvernoteService;
import com.evernote.ui.CrashAwareWebViewClient;
import com.evernote.ui.EvernoteActivity;
import com.evernote.util.PromoManager;
import logging2.TagLogger;

public class PromoWebActivity extends EvernoteActivity {

    protected static final TagLogger log = TagLogger.forClass(PromoWebActivity.class);

    /**
     * Set to this in onCreate. The client callbacks use it to show and remove dialogs, set the
     * result and finish, and onPageStarted does nothing while it is null.
     */
    protected Activity activity2;
    protected WebView webView;

    private final int stage = 1;
    /**
     * The path markers are matched with contains on the last path segment, so a segment such as
     * "PromoSuccess.action" also matches successPath.
     */
    private final String congratsPath = "Congrats.action";
    private final String successPath = "Success.action";
    private final String ineligiblePath = "Ineligible.action";
    private final String landingPath = "Landing.action";

    /**
     * Both onPageStarted and shouldOverrideUrlLoading check for the terminal pages. onPageStarted
     * also sees loads that never pass through shouldOverrideUrlLoading, such as the direct loadUrl
     * in onCreate.
     */
    CrashAwareWebViewClient webClient = new CrashAwareWebViewClient() {

        @Override
        public void onPageFinished(WebView view, String url) {
            // removeDialog also drops the cached dialog instance, so the next showDialog(828)
            // builds a new ProgressDialog.
            activity2.removeDialog(828);
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            // Starts that arrive after finishing has begun are ignored, so the activity does not
            // show the spinner again or set its result twice.
            if (activity2 == null || activity2.isFinishing()) {
                return;
            }
            activity2.showDialog(828);

            Uri uri = Uri.parse(url);
            String pathSegment = uri.getLastPathSegment();
            String error = uri.getQueryParameter("error");
            if (pathSegment == null) {
                pathSegment = "";
            }

            Intent intent = new Intent();

            if (pathSegment.contains(successPath) || pathSegment.contains(congratsPath)) {
                LOG.info("shouldOverrideUrlLoading() :: success");
                intent.putExtra("URL_RESPONSE",
                        PromoManager.ActivationResponse.Activated.ordinal());
                activity2.removeDialog(828);
                activity2.setResult(Activity.RESULT_OK, intent);
                activity2.finish();

            } else if (pathSegment.contains(ineligiblePath)) {
                LOG.info("shouldOverrideUrlLoading() :: Failure, error: " + (error == null ? "unknown" : error));
                // No error gives Retry, "badurl" and "badhash" give Invalid, "otherused" and
                // "alreadyhas" give InUse, and "groupleader" gives Ineligible. Any other error
                // value puts no URL_RESPONSE extra but still finishes with RESULT_OK. For example,
                // ".../Ineligible.action?error=otherused" ends with InUse.
                if (error == null) {
                    intent.putExtra("URL_RESPONSE",
                            PromoManager.ActivationResponse.Retry.ordinal());
                } else if (error.equals("badurl")) {
                    intent.putExtra("URL_RESPONSE",
                            PromoManager.ActivationResponse.Invalid.ordinal());
                } else if (error.equals("otherused")) {
                    intent.putExtra("URL_RESPONSE",
                            PromoManager.ActivationResponse.InUse.ordinal());
                } else if (error.equals("alreadyhas")) {
                    intent.putExtra("URL_RESPONSE",
                            PromoManager.ActivationResponse.InUse.ordinal());
                } else if (error.equals("badhash")) {
                    intent.putExtra("URL_RESPONSE",
                            PromoManager.ActivationResponse.Invalid.ordinal());
                } else if (error.equals("groupleader")) {
                    intent.putExtra("URL_RESPONSE",
                            PromoManager.ActivationResponse.Ineligible.ordinal());
                }
                activity2.removeDialog(828);
                activity2.setResult(Activity.RESULT_OK, intent);
                activity2.finish();
            }
            super.onPageStarted(view, url, favicon);
        }


        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
            // Any load error ends the flow with Retry, the same outcome as cancelling from the
            // Back dialog.
            LOG.info("onReceivedError() :: Failure");
            activity2.removeDialog(828);

            Intent intent = new Intent();
            intent.putExtra("URL_RESPONSE",
                    PromoManager.ActivationResponse.Retry.ordinal());
            setResult(Activity.RESULT_OK, intent);
            finish();

            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            Uri uri = Uri.parse(url);
            String pathSegment = uri.getLastPathSegment();
            String error = uri.getQueryParameter("error");
            if (pathSegment == null) {
                pathSegment = "";
            }


            Intent intent = new Intent();

            // Landing pages are reloaded through setAuthToken so the web session is authenticated
            if (pathSegment.contains(landingPath) && !url.contains("appredirect=true")) {
                try {
                    String serviceUrl = getAccount().getAccountInfo().getServiceUrl();
                    String serviceHost = Uri.parse(serviceUrl).getHost();
                    // The token goes only to the account's own service host, compared without
                    // regard to case. Landing pages on any other host, or a service URL without a
                    // host, load unchanged.
                    if (serviceHost == null || !serviceHost.equalsIgnoreCase(uri.getHost())) {
                        webView.loadUrl(url);
                        return true;
                    }
                    String token = EvernoteService.getSession2(PromoWebActivity.this, getAccount().getAccountInfo()).getAuthenticationToken();
                    String query = uri.getQuery();
                    // For the path "/promo/Landing.action" with the query "code=abc", the redirect
                    // is "/promo/Landing.action?code=abc&app=android&appredirect=true". With no
                    // query it is "/promo/Landing.action?app=android&appredirect=true". Both the
                    // token and the redirect are passed through Uri.encode so their "&" and "?" do
                    // not split the outer query.
                    String redirect = uri.getPath() + "?" + (query == null ? "" : query + "&") + "app=android&appredirect=true";
                    String newUrl = serviceUrl + "/setAuthToken?auth=" + Uri.encode(token) + "&redirect=" + Uri.encode(redirect);
                    webView.loadUrl(newUrl);
                    return true;

                } catch (Exception e) {
                    // Failing to read the account or its session ends the flow with Retry.
                    LOG.error("shouldOverrideUrlLoading() :: Cannot get auth session, e: ", e);
                    intent.putExtra("URL_RESPONSE",
                                 PromoManager.ActivationResponse.Retry.ordinal());
                    activity2.setResult(Activity.RESULT_OK, intent);
                    activity2.removeDialog(828);
                    activity2.finish();
                }
            } else if (pathSegment.contains(successPath) || pathSegment.contains(congratsPath)) {
                LOG.info("shouldOverrideUrlLoading() :: success");
                intent.putExtra("URL_RESPONSE",
                        PromoManager.ActivationResponse.Activated.ordinal());
                activity2.removeDialog(828);
                activity2.setResult(Activity.RESULT_OK, intent);
                activity2.finish();
                return true;

            } else if (pathSegment.contains(ineligiblePath)) {
                LOG.info("shouldOverrideUrlLoading() :: Failure, error: " + (error == null ? "unknown" : error));
                if (error == null) {
                    intent.putExtra("URL_RESPONSE",
                                 PromoManager.ActivationResponse.Retry.ordinal());
                } else if (error.equals("badurl")) {
                    intent.putExtra("URL_RESPONSE",
                                 PromoManager.ActivationResponse.Invalid.ordinal());
                } else if (error.equals("otherused")) {
                    intent.putExtra("URL_RESPONSE",
                                 PromoManager.ActivationResponse.InUse.ordinal());
                } else if (error.equals("alreadyhas")) {
                    intent.putExtra("URL_RESPONSE",
                                 PromoManager.ActivationResponse.InUse.ordinal());
                } else if (error.equals("badhash")) {
                    intent.putExtra("URL_RESPONSE",
                                 PromoManager.ActivationResponse.Invalid.ordinal());
                } else if (error.equals("groupleader")) {
                    intent.putExtra("URL_RESPONSE",
                                 PromoManager.ActivationResponse.Ineligible.ordinal());
                }
                activity2.removeDialog(828);
                activity2.setResult(Activity.RESULT_OK, intent);
                activity2.finish();
                return true;
            }
            // Every other URL loads in this same WebView, and returning true keeps navigation from
            // leaving for another app.
            webView.loadUrl(url);
            return true;
        }
    };

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity2 = this;
        // The WebView is built in code and becomes the content view at the end of onCreate.
        webView = new WebView(activity2);

        // Prevent caching.
        WebSettings settings = webView.getSettings();
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        settings.setJavaScriptEnabled(true);
        webView.setWebViewClient(webClient);

        // A restored WebView keeps its history state. Cookies are cleared and the first page is
        // loaded only on first creation.
        if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
        } else {
            // Clearing cookies on a fresh start keeps web sessions from earlier runs out of this
            // flow, so the session comes only from setAuthToken.
            CookieSyncManager.createInstance(this);
            CookieManager.getInstance().removeAllCookie();

            if (!getIntent().hasExtra("URL")) {
                activity2.finish();
            }
            String url = getIntent().getStringExtra("URL");
            webView.loadUrl(url);
        }

        setContentView(webView);
    }

    @Override
    protected Dialog onCreateDialog(int id) {

        // Dialog 1 confirms leaving. Yes finishes with Retry, and Cancel dismisses the dialog and
        // stays on the page.
        switch (id) {
            case 1:
                return new AlertDialog.Builder(activity2).setTitle(R.string.close).setMessage(R.string.cancel_registration)
                        .setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent();
                                intent.putExtra("URL_RESPONSE",
                                        PromoManager.ActivationResponse.Retry.ordinal());
                                activity2.setResult(Activity.RESULT_OK, intent);
                                activity2.finish();
                            }
                        }).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        }).create();

            case 828:
                ProgressDialog webDialog = new ProgressDialog(activity2);
                webDialog.setMessage(getString(R.string.fetching_code));
                return webDialog;

            default:
                return super.onCreateDialog(id);

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back never steps through the WebView history or closes the activity directly. It
                // always goes through the confirmation dialog.
                showDialog(1);
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onSaveInstanceState(android.os.Bundle outState) {
        // Saving the WebView state lets onCreate restore its history after the activity is
        // recreated instead of loading the URL extra again.
        webView.saveState(outState);
        super.onSaveInstanceState(outState);
    }
}
