/*
 * Hosts a WebView that shows server-provided HTML for one of four screens: manage devices, note or
 * attachment, quota, or a raw HTML chunk passed in the intent. onCreate picks the screen from
 * EXTRA_SCREEN_TYPE and asks GnomeEngine to preload HTML. The result goes through contentLoaded,
 * which sets an auth cookie for the base URL and then loads the page. Links tapped in the page
 * return to handleUrlLoading, which can close the screen, log out, start a purchase through the
 * billing fragment, or open an in-app deep link. Broadcast receivers for logout completion and
 * service-level changes, together with onResume, decide when the screen dismisses itself. Every
 * exit goes through finishActivity2.
 */
package com.evernote.engine.gnome;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import account2.ServiceLevel;

import app.billing2.CommerceService;

import auth.ClientCredentialCheck;

import com.evernote.PrefKeys;
import com.evernote.R;
import com.evernote.billing.BillingFragmentInterface;
import com.evernote.billing.BillingUtil;
import com.evernote.billing.GoogleBillingFragment;
import com.evernote.billing.WebBilling;
import com.evernote.billing.prices.Price;
import com.evernote.client.Account2;
import com.evernote.client.EvernoteService;
import com.evernote.client.SyncService;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.CrashAwareWebViewClient;
import com.evernote.ui.NewTierCarouselActivity;
import com.evernote.ui.helper.AppHelper;
import com.evernote.ui.pinlock.PinLockHelper;
import com.evernote.ui.tiers.TierPurchasingFragment;
import com.evernote.util.ServiceLocator;
import com.evernote.util.ThreadUtils;
import com.evernote.util.ToastUtils;
import com.evernote.util.WebViewDebugHelper;

import deeplink.DeepLinkHandler;

import io.reactivex.disposables.Disposable;

import java.util.Map;

import logging2.TagLogger;

import io.reactivex.functions.Consumer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Screen types (EXTRA_SCREEN_TYPE): 1 = manage devices, 2 = note / attachment, 3 = quota.
 */
public class GnomeWebViewActivity extends BetterFragmentActivity implements TierPurchasingFragment.OnPurchaseEventListener {

    /**
     * Read once when the class loads. It gates verbose logging of URLs, offer codes and dismissal
     * decisions, and is not re-read if the debug setting changes later.
     */
    private static final boolean webViewClientFeatureEnabled = ServiceLocator.features().isDebugEnabled();

    protected static final TagLogger LOG = TagLogger.forClass(GnomeWebViewActivity.class);

    @Nullable
    private BillingFragmentInterface billingFragment;

    @Nullable
    private CommerceService billingProviderType;

    @Nullable
    protected ProgressDialog logOutDialog;

    /**
     * Guards logOut against re-entry. It is set when the log-out intent is enqueued and cleared by
     * logOutReceiver.
     */
    protected boolean logOutInProgress;

    @Nullable
    protected WebView webView;

    @Nullable
    protected View loadingView;

    /**
     * True only for screen type 1. While true, dismissIfNeeded never auto-closes the screen on a
     * service-level change.
     */
    private boolean manageDevicesMode;

    /**
     * Zero when the intent carries no EXTRA_SCREEN_TYPE, as with createHtmlContentIntent. That
     * selects the raw-HTML default branch in onCreate and blocks the back button.
     */
    private int screenType;

    /**
     * Holds the one-shot price subscription created in onCreate. The subscriber disposes it and
     * clears it on the first emission.
     */
    @Nullable
    private Disposable priceDisposable;

    public static Intent createManageDevicesIntent(@NonNull final Context context,
                                                   @Nullable final Account2 account) {
        Intent intent = new Intent(context, GnomeWebViewActivity.class);
        intent.putExtra("EXTRA_MANAGE_DEVICES_MODE", true);
        intent.putExtra("EXTRA_SCREEN_TYPE", 1);

        ServiceLocator.accountManager().putAccountIntentExtra(intent, account);

        return intent;
    }

    public static Intent createNoteAttachmentIntent(@NonNull final Context context,
                                                    @Nullable final Account2 account,
                                                    @Nullable final String noteGuid,
                                                    @Nullable final String attachmentUri,
                                                    final boolean isLinked)
    {
        Intent intent = new Intent(context, GnomeWebViewActivity.class);
        intent.putExtra("EXTRA_SCREEN_TYPE", 2);
        intent.putExtra("EXTRA_NOTE_GUID", noteGuid);
        intent.putExtra("EXTRA_ATTACHMENT_URI", attachmentUri);
        intent.putExtra("EXTRA_IS_LINKED", isLinked);

        ServiceLocator.accountManager().putAccountIntentExtra(intent, account);

        return intent;
    }

    /**
     * The battery-optimization flag is stored under the EXTRA_IS_LINKED key. onCreate reads that
     * key back as isBatteryOn for screen types 2 and 3.
     */
    public static Intent createQuotaIntent(@NonNull final Context context,
                                           @Nullable final Account2 account,
                                           boolean isBatteryOptimizationOn)
    {
        Intent intent = new Intent(context, GnomeWebViewActivity.class);
        intent.putExtra("EXTRA_SCREEN_TYPE", 3);
        intent.putExtra("EXTRA_IS_LINKED", isBatteryOptimizationOn);

        ServiceLocator.accountManager().putAccountIntentExtra(intent, account);

        return intent;
    }

    /**
     * Returns true and finishes the activity when the network is unreachable. If the check throws,
     * it also returns true, but without finishing or showing the toast.
     */
    private boolean isOffline() {
        boolean offline = true;
        try {
            if (AppHelper.isNetworkUnreachable(this)) {
                LOG.warn("isOffline - network is unreachable; finishing");
                ToastUtils.show(R.string.ok_app_needs_to_sync_first, Toast.LENGTH_SHORT);
                finishActivity2(false);
            } else {
                offline = false;
            }
        } catch (Exception e) {
            LOG.warn("isOffline - exception thrown: ", e);
        }
        return offline;
    }

    /**
     * logOutDialog is only created by logOut, so dismiss can throw here. The finally block still
     * clears the in-progress flag and closes the screen without a sync.
     */
    private BroadcastReceiver logOutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            LOG.debug("mLogoutBroadcastReceiver/onReceive - called");
            try {
                logOutDialog.dismiss();
            } catch (Exception e) {
                LOG.error("mLogoutBroadcastReceiver/onReceive - exception thrown: ", e);
            } finally {
                logOutInProgress = false;
                finishActivity2(false);
            }
        }
    };

    /**
     * Returns true when the URL was consumed here, so the WebView does not navigate. Returns false
     * to let the WebView load it. When offline, isOffline has already started finishing the
     * activity.
     */
    protected boolean handleUrlLoading(WebView webView, String url)
    {
        if (isOffline()) {
            LOG.warn("overrideUrlLoading - isOffline returned true; returning false");
            return false;
        }

        LOG.debug("overrideUrlLoading - url  = " + url);

        boolean handledByWebView = false;

        // handle action links
        if (DeepLinkHandler.isActionLink(url, billingFragment, billingProviderType, DeepLinkHandler.Flavor.GNOME)) {
            // Each of the four handled actions sets handledByWebView. An action value outside
            // these cases leaves it false, and the URL then falls through to the deep-link check
            // below.
            switch (DeepLinkHandler.getActionForLink(url, billingFragment, billingProviderType, DeepLinkHandler.Flavor.GNOME)) {
                case FINISH_ACTIVITY:
                    handledByWebView = true;
                    LOG.debug("overrideUrlLoading - FINISH_ACTIVITY received; finishing activity");
                    finishActivity2(true);
                    break;

                case LOG_OUT:
                    handledByWebView = true;
                    LOG.debug("overrideUrlLoading - LOG_OUT received");
                    logOut();
                    break;

                case START_PURCHASE:
                    handledByWebView = true;
                    LOG.debug("overrideUrlLoading - START_PURCHASE received");

                    String internalSku = null;
                    String itemCode = null;
                    String offerCode = DeepLinkHandler.getOfferCodeFromUrl(url);
                    if (TextUtils.isEmpty(offerCode)) {
                        LOG.warn("overrideUrlLoading - offerCode is empty; defaulting to stub offer code for choice screen");
                        // A purchase link without an offer code is attributed to "choice_screen",
                        // the same code onCreate passes when it creates the billing fragment.
                        offerCode = "choice_screen";
                    }

                    billingFragment.updateOfferCode(offerCode);

                    // Google billing identifies the product by an internal SKU taken from the URL.
                    // Any other fragment is cast to WebBilling and given an item code instead,
                    // leaving internalSku null for onPurchaseSku.
                    if (billingFragment instanceof GoogleBillingFragment && CommerceService.GOOGLE.equals(billingProviderType)) {
                        // get internal internalSku id
                        internalSku = DeepLinkHandler.getInternalSkuForPurchaseFromUrl(url);
                    } else {
                        // must be web billing
                        itemCode = DeepLinkHandler.getItemCodeFromUrl(url);
                        ((WebBilling)billingFragment).setItemCode(itemCode);
                    }

                    if (webViewClientFeatureEnabled) {
                        LOG.debug("overrideUrlLoading - " +
                                "offerCode = " + offerCode + "; " +
                                "internalSku = " + internalSku + "; " +
                                "itemCode = " + itemCode);
                    }

                    onPurchaseSku(internalSku);
                    break;

                case UNKNOWN_ACTION:
                    handledByWebView = true;
                    LOG.warn("overrideUrlLoading - UNKNOWN_ACTION received; finishing activity");
                    finishActivity2(true);
                    break;
            }

            if (handledByWebView) {
                return true;
            }
        }

        // Deep links open another screen and close this one. The highlighted feature records why
        // the user came here: screens 2 and 3 map to QUOTA_LEVEL, and everything else, including 1
        // and 0, maps to DEVICE_COUNT.
        if (DeepLinkHandler.isDeepLink(url, DeepLinkHandler.Flavor.GNOME)) {
            final Intent intent = DeepLinkHandler.getIntentForDeepLink(getAccount(), this, url);
            String entryPoint = "DEVICE_COUNT";
            if (screenType == 3 || screenType == 2) {
                entryPoint = "QUOTA_LEVEL";
            }
            if (intent != null) {
                NewTierCarouselActivity.putHighlightedFeature(intent, entryPoint);
                startActivity(intent);
                finishActivity2(false);
                handledByWebView = true;
            } else {
                LOG.error("overrideUrlLoading - getIntentForDeepLink() returned a null intent");
            }
        }
        return handledByWebView;
    }

    /**
     * Results from the billing purchase flow arrive here and are forwarded so the fragment can
     * complete or cancel the purchase.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        LOG.debug("onActivityResult - " +
                "called with requestCode = " + requestCode + "; " +
                "resultCode = " + resultCode);

        if (billingFragment != null) {
            LOG.debug("onActivityResult - passing result to mBillingFragment");
            billingFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed()
    {
        // Screen types 1 to 3 can be closed with back. The raw-HTML screen (type 0) swallows back
        // presses unless the test preference allows them.
        if (screenType == 1
            || screenType == 2
            || screenType == 3 )
        {
            // user can close any of these screens with back button
            super.onBackPressed();
        } else {
            if (PrefKeys.TestPrefKeys.allowBackButtonChoiceScreen.getValue()) {
                // back button interception turned OFF for testing!
                LOG.warn("onBackPressed - ALLOW_BACK_BUTTON_CHOICE_SCREEN is true so allowing super.onBackPressed()");
                super.onBackPressed();
            }
        }
    }

    /**
     * Called at the top of onCreate, before any early return. That guarantees both receivers are
     * registered whenever onDestroy unregisters them.
     */
    private void registerReceivers() {
        IntentFilter rru = new IntentFilter("com.obnevio.scannable.action.LOGOUT_DONE.V2");
        registerReceiver(logOutReceiver, rru);

        IntentFilter rru2 = new IntentFilter("com.obnevio.scannable.action.ACTION_SERVICE_LEVEL_CHANGED");
        registerReceiver(serviceLevelReceiver, rru2);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // register receivers
        registerReceivers();

        // A recreated instance may show outdated limits, so it closes and requests a sync rather
        // than restoring the page.
        if (savedInstanceState != null) {
            LOG.warn("onCreate - savedInstanceState is not null -> we were recreated -> we may be stale; finishing activity with sync now");
            finishActivity2(true);
            return;
        }

        if (isOffline()) {
            LOG.warn("onCreate - isOffline returned true; returning");
            return;
        }

        final Account2 accountInfo = getAccount();
        if (!accountInfo.isInvalidated()) {
            LOG.warn("onCreate - accountInfo is null; finishing");
            ToastUtils.show(R.string.ok_app_needs_to_sync_first, Toast.LENGTH_SHORT);
            finishActivity2(false);
            return;
        }

        // get billing info
        billingProviderType = getAccount().getBillingUtil().getBillingProviderType(this);

        if (billingProviderType != null) {
            LOG.debug("onCreate - billing provider = " + billingProviderType.name());

            if (CommerceService.GOOGLE.equals(billingProviderType)
                    || CommerceService.WEB.equals(billingProviderType)) {

                billingFragment = BillingUtil.getBillingFragment(
                        this,
                        savedInstanceState,
                        getAccount(),
                        "choice_screen");

                if (billingFragment != null) {
                    priceDisposable =
                            billingFragment.observePriceEvents()
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Consumer<Map<String, Price>>() {
                                        @Override
                                        public void accept(@NonNull Map<String, Price> skuToPriceMap) throws Exception {
                                            // Disposing on the first price map makes this a
                                            // one-shot subscription. Prices are only observed to
                                            // confirm they arrived, and the map itself is not
                                            // used.
                                            if (priceDisposable != null) {
                                                priceDisposable.dispose();
                                                priceDisposable = null;
                                            }
                                            LOG.debug("configurePrices - called");
                                        }
                                    });
                }
            }
        }

        // view webView layout
        setContentView(R.layout.evernote_gnome_webview);

        // retrieve screen type
        screenType = getIntent().getIntExtra("EXTRA_SCREEN_TYPE", 0);
        manageDevicesMode = screenType == 1;

        // setup webView
        webView = findViewById(R.id.webview);
        loadingView = findViewById(R.id.loading_preview);

        // Pages rely on JavaScript, and caching is disabled so each visit loads the fresh server
        // HTML. Both the debug helper and the plain client send link clicks to the same
        // handleUrlLoading.
        final WebSettings accountWebSettings = webView.getSettings();
        if (accountWebSettings != null) {
            // allow JavaScript
            accountWebSettings.setJavaScriptEnabled(true);
            accountWebSettings.setCacheMode(android.webkit.WebSettings.LOAD_NO_CACHE);

            if (ServiceLocator.features().isDebugEnabled()) {
                WebViewDebugHelper.enableDebugLogging(webView, "GnomeWebViewActivity",
                        new WebViewDebugHelper.UrlOverrideHandler() {
                            @Override
                            public boolean handleUrl(WebView view, String url) {

                                return handleUrlLoading(view, url);
                            }
                        });
            } else {
                // setup WebViewClient to detect when the user clicks any of the deep links
                webView.setWebViewClient(new CrashAwareWebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                        return handleUrlLoading(view, url);
                    }
                });
            }
        } else {
            LOG.warn("onCreate - webSettings are null; finishing");
            finishActivity2(false);
            return;
        }

        LOG.debug("onCreate - mManageDevicesMode = " + manageDevicesMode);

        // show webView loading bar
        loadingView.setVisibility(View.VISIBLE);

        // For screen 2 this key holds the isLinked flag from createNoteAttachmentIntent, and for
        // screen 3 the battery flag from createQuotaIntent. Both preload calls receive it as
        // isBatteryOn.
        boolean isBatteryOn =  getIntent().getBooleanExtra("EXTRA_IS_LINKED", false);
        switch (screenType) {
            case 1:
                // Each preload callback routes the fetched URL and HTML through contentLoaded and
                // returns true. Empty results are handled there by closing the screen.
                GnomeEngine.getInstance().preloadManageDevicesHtml(getAccount(), new ClientCredentialCheck() {
                    @Override
                    public boolean verifyCredentials(final Account2 account2, final String url, final String html) {

                        // handle fetch result
                        contentLoaded(url, html, account2);

                        return true;
                    }
                });
                break;

            case 2:
                String noteGuid = getIntent().getStringExtra("EXTRA_NOTE_GUID");
                String attachUri = getIntent().getStringExtra("EXTRA_ATTACHMENT_URI");

                GnomeEngine.getInstance().preloadQuotaLimitChoiceScreen(getAccount(), screenType, noteGuid, attachUri, isBatteryOn, new ClientCredentialCheck() {
                    @Override
                    public boolean verifyCredentials(final Account2 account2, final String url, final String html) {

                        // handle fetch result
                        contentLoaded(url, html, account2);

                        return true;
                    }
                });
                break;

            case 3:

                GnomeEngine.getInstance().preloadQuotaLimitHtml(getAccount(), screenType, isBatteryOn, new ClientCredentialCheck() {
                    @Override
                    public boolean verifyCredentials(final Account2 account2, final String url, final String html) {

                        // handle fetch result
                        contentLoaded(url, html, account2);

                        return true;
                    }
                });
                break;
            default:
                // Raw-HTML screens skip the network preload and use the base URL and content
                // carried in the intent.
                Intent intent = getIntent();
                contentLoaded(
                        intent.getStringExtra("EXTRA_BASE_URL"),
                        intent.getStringExtra("EXTRA_HTML_CONTENT"),
                        getAccount());
                ServiceLocator.tracker().trackEvent("paywall-enforced", "paywall_type", "three_devices");

                break;
        }
    }

    /**
     * An empty base URL or HTML aborts the screen. For screens 2 and 3 the caller receives
     * RESULT_OK with EXTRA_CODE_SHOW_DEFAULT_DIALOG set to the screen type (for example 3 for
     * quota), so it can show its own dialog instead. Other screens show a toast.
     */
    protected void contentLoaded(final String baseUrl,
                                 final String html,
                                 final @Nullable Account2 account)
    {
        if (TextUtils.isEmpty(baseUrl) || TextUtils.isEmpty(html)) {
            if (screenType == 2
                || screenType == 3 ) {

                Intent intent = new Intent();
                intent.putExtra("EXTRA_CODE_SHOW_DEFAULT_DIALOG", screenType);
                setResult(Activity.RESULT_OK, intent);
            } else {
                ToastUtils.show(R.string.ok_app_needs_to_sync_first, Toast.LENGTH_SHORT);
            }
            finishActivity2(false);
            return;
        }

        // the base url is only logged when debug logging is enabled
        if (webViewClientFeatureEnabled) {
            LOG.debug("contentLoaded - baseUrl = " + baseUrl);
        }

        // The page is loaded only after the auth cookie for baseUrl has been set, so requests the
        // page makes carry the account's session.
        ServiceLocator.cookieUtil().setAuthCookieAsync("GnomeWebViewActivity", baseUrl, account)
                .subscribe(new io.reactivex.functions.Action() {
                    @Override
                    public void run() throws Exception {
                        contentLoadedAndCookieSet(baseUrl, html);
                    }
                });
    }

    /**
     * Deferred from contentLoaded until the cookie for the base url is set.
     */
    protected void contentLoadedAndCookieSet(final String baseUrl, final String html) {

        // set webView content
        LOG.debug("contentLoadedAndCookieSet - called");

        // The cookie completes asynchronously, and the activity may already be closing by then.
        // Loading into a cleaned-up WebView is skipped.
        if (isFinishing()) {
            LOG.warn("contentLoadedAndCookieSet - isFinishing() returned true; aborting");
            return;
        }

        // The cookie completion is not observed on a particular scheduler, so the WebView is
        // touched only from the main thread. The null check covers cleanUpWebView having run in
        // between.
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (webView != null && loadingView != null) {
                    webView.loadDataWithBaseURL(baseUrl, html, "text/html", "UTF-8", null);
                    loadingView.setVisibility(View.GONE);
                } else {
                    LOG.warn("contentLoadedAndCookieSet - mWebView or mLoadingView are null; aborting");
                }
            }
        });
    }

    private void logOut() {

        // A second LOG_OUT link while the first is still pending is ignored, so the dialog and the
        // service intent are not duplicated.
        if (logOutInProgress) {
            LOG.warn("logOut - log out already in progress; aborting");
            return;
        }

        logOutInProgress = true;

        // show log out progress dialog
        logOutDialog = new ProgressDialog(this);
        logOutDialog.setMessage(getString(R.string.please_wait));
        logOutDialog.setIndeterminate(true);
        logOutDialog.setCancelable(false);
        logOutDialog.setCanceledOnTouchOutside(false);

        // The non-cancelable dialog blocks the screen until logOutReceiver receives the
        // LOGOUT_DONE broadcast and finishes the activity.
        logOutDialog.show();

        // log out
        final Intent logoffIntent = new Intent("com.obnevio.scannable.action.LOG_OUT");
        ServiceLocator.accountManager().putAccountIntentExtra(logoffIntent, getAccount());

        EvernoteService.enqueueIntent(logoffIntent);
    }

    private BroadcastReceiver serviceLevelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LOG.debug("mServiceLevelChangeBroadcastReceiver/onReceive - called");
            ServiceLevel serviceLevel = null;
            if (intent != null) {
                // A missing extra becomes -1. If no ServiceLevel matches, null is passed on, and
                // dismissIfNeeded falls back to the account's stored level.
                serviceLevel = ServiceLevel.findByValue(intent.getIntExtra("EXTRA_SERVICE_LEVEL_NEW", -1));
            }
            if (serviceLevel != null) {
                LOG.debug("mServiceLevelChangeBroadcastReceiver/onReceive - newServiceLevel = " + serviceLevel);
            }
            dismissIfNeeded("mServiceLevelChangeBroadcastReceiver", serviceLevel);
        }
    };

    private void unregisterReceivers() {
        unregisterReceiver(logOutReceiver);
        unregisterReceiver(serviceLevelReceiver);
    }

    /**
     * Detaching the clients stops further link callbacks into this activity, and blank-page
     * loading releases the current page. Clearing the field makes later calls, such as from
     * onDestroy after finishActivity2, a no-op.
     */
    private void cleanUpWebView() {
        LOG.debug("cleanUpWebView - called");
        if (webView != null) {
            try {
                webView.stopLoading();
                webView.setWebChromeClient(null);
                webView.setWebViewClient(null);
                webView.loadUrl("about:blank");
                webView = null;
                LOG.debug("cleanUpWebView - clean complete");
            } catch (Exception e) {
                LOG.error("cleanUpWebView - exception cleaning up mWebView: ", e);
            }
        } else {
            LOG.debug("cleanUpWebView - mWebView is null already; no need to clean up");
        }
    }

    /**
     * A chunk of HTML can be shown in this view by setting the EXTRA_HTML_CONTENT extra.
     */
    public static Intent createHtmlContentIntent(Context context,
                                                 Account2 account,
                                                 final String baseUrl,
                                                 final String content)
    {
        Intent intent = new Intent(context, GnomeWebViewActivity.class);
        intent.putExtra("EXTRA_BASE_URL", baseUrl);
        intent.putExtra("EXTRA_HTML_CONTENT", content);
        ServiceLocator.accountManager().putAccountIntentExtra(intent, account);
        return intent;
    }

    @Override
    public String getGAName()
    {
        return "GnomeWebViewActivity";
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        unregisterReceivers();
        cleanUpWebView();
    }

    @Override
    public boolean isPinLockable() {
        return true;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        dismissIfNeeded("onResume", null);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Marks a Gnome screen as visible to GnomeEngine only between onStart and onStop.
        GnomeEngine.getInstance().setShowingMessage(true);
    }

    @Override
    public void onStop()
    {
        super.onStop();
        GnomeEngine.getInstance().setShowingMessage(false);
    }

    /**
     * Also reached from START_PURCHASE links, where internalSku is null on the web-billing path.
     */
    @Override
    public void onPurchaseSku(@Nullable String internalSku)
    {
        LOG.debug("onPurchase - called with internal internalSku = " + internalSku);

        if (billingFragment == null) {
            LOG.warn("onPurchase - mBillingFragment is null; aborting!");
            return;
        }

        // Hide pin lock prompt while billing
        PinLockHelper.addBonusGracePeriod(PinLockHelper.PinLockBonus.TSD_PURCHASE);
        billingFragment.purchaseItem(internalSku, this);
    }

    /**
     * Checks run in priority order. First, a pending upgrade flag is consumed and the screen
     * closes with a sync. Next, an empty auth token closes it without a sync. Manage-devices mode
     * is never auto-dismissed. Otherwise the decision falls to the service level. Synchronized
     * because onResume and the broadcast receiver both call it.
     */
    protected synchronized void dismissIfNeeded(@NonNull String caller, @Nullable ServiceLevel serviceLevel) {

        if (webViewClientFeatureEnabled) {
            LOG.debug("dismissIfNeeded - called by caller = " + caller);
        }

        if (GnomeEngine.getInstance().isDidUpgrade()) {
            if (webViewClientFeatureEnabled) {
                LOG.debug("dismissIfNeeded - getDidUpgrade() returned true; dismissing now");
            }
            GnomeEngine.getInstance().setDidUpgrade(false);
            finishActivity2(true);
        } else if (getAccount().isInvalidated() && TextUtils.isEmpty(getAccount().getAccountInfo().getAuthToken())) {
            LOG.warn("dismissIfNeeded - authToken is empty; finishing");
            finishActivity2(false);
        } else if (manageDevicesMode) {
            if (webViewClientFeatureEnabled) {
                LOG.debug("dismissIfNeeded - mManageDevicesMode is true; no need to dismiss");
            }
        } else {
            // onResume passes null, so the current level comes from the account info.
            if (serviceLevel == null && getAccount().isInvalidated()) {
                serviceLevel = getAccount().getAccountInfo().getServiceLevel();
            }

            if (serviceLevel == null) {
                if (webViewClientFeatureEnabled) {
                    LOG.error("dismissIfNeeded - serviceLevel is null; aborting");
                }
                return;
            }

            if (webViewClientFeatureEnabled) {
                LOG.debug("dismissIfNeeded - serviceLevel = " + serviceLevel);
            }

            // For example, with canPurchasePremium false, level PLUS and screen type 2, the screen
            // stays open. With PLUS and screen type 0, it closes with a sync. BASIC always stays
            // open, and any other level closes.
            if (!getAccount().getAccountInfo().canPurchasePremium()) {
                switch (serviceLevel) {
                    case BASIC:
                        if (webViewClientFeatureEnabled) {
                            LOG.debug("dismissIfNeeded - serviceLevel is still Basic");
                        }
                        break;

                    case PLUS:
                        if (screenType == 2 ||
                            screenType == 3 ) {

                            // don't dismiss choice screen
                            if (webViewClientFeatureEnabled) {
                                LOG.debug("dismissIfNeeded - don't dismiss note and quota choice screen for plus");
                            }
                        } else {
                            finishActivity2(true);
                        }
                        break;

                    default:
                        finishActivity2(true);
                        break;
                }
            } else {
                // When premium can be purchased, PREMIUM is treated like PLUS and keeps screens 2
                // and 3 open. Any level other than BASIC, PLUS or PREMIUM closes the screen.
                switch (serviceLevel) {
                    case BASIC:
                        if (webViewClientFeatureEnabled) {
                            LOG.debug("dismissIfNeeded - serviceLevel is still Basic");
                        }
                        break;

                    case PREMIUM:
                    case PLUS:
                        if (screenType == 2 ||
                                screenType == 3 ) {

                            // don't dismiss choice screen
                            if (webViewClientFeatureEnabled) {
                                LOG.debug("dismissIfNeeded - don't dismiss note and quota choice screen for plus");
                            }
                        } else {
                            finishActivity2(true);
                        }
                        break;

                    default:
                        finishActivity2(true);
                        break;
                }
            }
        }
    }

    /**
     * Idempotent through the isFinishing check, so repeated triggers (receiver, link, onResume)
     * request at most one sync. The WebView is cleaned up before finish so no page callbacks
     * arrive during teardown.
     */
    protected synchronized void finishActivity2(boolean doSync) {

        if (isFinishing()) {
            LOG.warn("finish - isFinishing() is true; aborting");
            return;
        }

        LOG.debug("finish - doSync = " + doSync);

        if (doSync) {
            SyncService.requestSync(this, null, "GnomeWebViewActivity");
        }

        cleanUpWebView();

        super.finish();
    }
}
