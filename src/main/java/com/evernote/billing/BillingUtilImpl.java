/*
 * Keeps the billing state for one account: a cached map from store SKUs to internal SKUs, store
 * prices per internal SKU and web catalog prices, each with a wall-clock expiry, refreshed from
 * the marketing server or from the bound Google Play billing service. A Google Play purchase goes
 * through processGooglePurchaseData, which sends the signed data to the purchase client, updates
 * BillingPreference, schedules retry alarms when the result is pending or fails, and requests a
 * sync on success. The recovery paths (checkForIncompleteGooglePurchase, resendGooglePurchaseData
 * and manageLostGooglePlayTransaction) all end in that same method. getBillingProviderType picks
 * WEB, GOOGLE or AMAZON from build flags, the account profile, experiments and an optional filter
 * list, and getBillingProvider builds the matching provider lazily. Some methods lock on the
 * instance, while others read the volatile maps without a lock.
 */
package com.evernote.billing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evernote.Evernote;
import com.evernote.PrefKeys;
import com.evernote.billing.prices.Price;
import com.evernote.billing.prices.WebPrice;
import com.evernote.client.Account2;
import com.evernote.client.AccountComponent;
import com.evernote.client.SyncService;
import com.evernote.client.gtm.GtmExperiment;
import com.evernote.client.gtm.SplitTestManager;
import com.evernote.client.gtm.tests.InAppVsWebBillingTest;
import com.evernote.client.tracker.Tracker;
import com.evernote.constants.ServiceUrls;
import com.evernote.ui.tiers.TierSuccessConfirmationActivity;
import com.evernote.util.ServiceLocator;
import com.evernote.util.CollectionUtils;
import com.evernote.util.Log2;
import com.evernote.util.HttpHelper;
import com.evernote.util.MapFormatter;
import com.evernote.util.PremiumFeatureGate;
import com.evernote.util.SystemUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;

import account.AccountMaps;
import account2.ServiceLevel;
import app.billing2.AmazonBillingProvider;
import app.billing2.BillingError;
import app.billing2.BillingProvider;
import app.billing2.CommerceService;
import app.billing2.GooglePlayBillingProvider;
import app.billing2.UnsupportedBillingProvider;
import app.component.ComponentFinder;

import logging2.TagLogger;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.Single;

import okhttp3.Request;
import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

import vending.InAppBillingService;

import io.reactivex.functions.Function;

/**
 * Each instance is bound to one account and holds that account's helper, preferences, provider and
 * SKU caches. Apart from the logger and the debug flag nothing here is static, so fields with an s
 * prefix are still per instance.
 */
public class BillingUtilImpl extends BillingUtil {

    protected static final TagLogger LOGGER = TagLogger.forClass(BillingUtilImpl.class);
    private Account2 mAccount;
    private BillingHelper mBillingHelper;
    private BillingPreference mBillingPref;
    private BillingProvider sBillingProvider;
    /**
     * Maps a provider SKU to an internal SKU. It is null until the first fetch, replaced by a new
     * HashMap on each network refresh, and cleared and refilled in place when a test override is
     * applied.
     */
    private volatile Map<String, String> mProviderSkuToInternalSkuMap;
    /**
     * Maps an internal SKU to its store Price and is built from the provider mapping by
     * populateSkuPriceMap. It has no deadline of its own and shares sSkuMappingExpiration with the
     * mapping.
     */
    private volatile Map<String, Price> mInternalSkuToPriceMap;
    /**
     * Starts as an empty map rather than null, so isWebSkuPricesInitialized reports false before
     * the first catalog fetch and getInternalSkuToWebPriceMap never returns null.
     */
    private volatile Map<String, Price> mInternalSkuToWebPriceMap = Collections.emptyMap();
    /**
     * Deadline in epoch milliseconds. The starting value 0 is always in the past, so the first
     * fetchWebSkuToPriceMap call goes to the network.
     */
    private volatile long mInternalSkuToWebPriceExpiration = 0;
    /**
     * Deadline shared by the SKU mapping and the store prices. It starts at 0, so the first fetch
     * is always treated as expired.
     */
    private volatile long sSkuMappingExpiration = 0;

    /**
     * URL and SKU-map debug logging is on in every build that isn't restricted.
     */
    private static final boolean DEBUG = !Evernote.isRestrictedBuild();

    /*package*/
    BillingUtilImpl(Account2 account) {
        mAccount = account;
        mBillingHelper = new BillingHelper(account);
        // The preferences are built with the application context, so they do not hold on to any
        // caller's Activity context.
        mBillingPref = new BillingPreference(Evernote.getAppContext(), account);
    }

    @Override
    public boolean alreadyPurchasedToday(Context ctx) {
        // True only when the last recorded purchase lies strictly within the past 24 hours. A
        // purchase 3 hours ago gives a diff of 10,800,000 ms, which is under 86,400,000, so the
        // result is true. A recorded time in the future gives a negative diff and the result is
        // false.
        long epochTimeOfLastPurchase = mAccount.getAccountInfo().getLastPurchaseTime();
        long currentEpochTime = System.currentTimeMillis();
        long diff = currentEpochTime - epochTimeOfLastPurchase;
        // 24*60*60*1000 = 86,400,000 is computed in int arithmetic before widening, and it fits
        // well below the int maximum.
        long oneDay = 24 * 60 * 60 * 1000;
        return diff > 0 && diff < oneDay;
    }

    @Override
    public BillingPreference getBillingPref() {
        return mBillingPref;
    }

    @Override
    public BillingHelper getBillingHelper() {
        return mBillingHelper;
    }

    /**
     * checks for any google play transaction pending
     * at evernote server either server did not respond correctly to google
     * or network has lost connection and it will retry periodically
     * to do this check must have account to know its authority
     */
    @Override
    public void checkForIncompleteGooglePurchase(final Context ctx, final PurchaseCompletedCallback callback) {
        // sIapBillingType is inherited from BillingUtil. When it says Play billing is unavailable,
        // the method returns before any service binding is attempted.
        if (sIapBillingType == IAP_Billing.BILLING_NOT_AVAILABLE) {
            LOGGER.error("checkForIncompleteGooglePurchase:google play billing not supported");
            return;
        }
        try {
            // The client ignores its service argument. The pending-purchase query inside
            // manageIncompleteGooglePurchase reads the inherited sService field instead. invoke
            // reports false only when that handling threw.
            invokeService(
                    ctx, true, false, new BillingServiceClient() {

                        @Override
                        public boolean invoke(InAppBillingService service) {
                            try {
                                LOGGER.debug("Billing:checkForIncompleteGooglePurchase bound to IAP-3");
                                manageIncompleteGooglePurchase(ctx, callback);
                                return true;
                            } catch (Exception e) {
                                LOGGER.error("Billing:checkForIncompleteGooglePurchase onServiceConnected", e);
                                return false;
                            }
                        }
                    });
        } catch (Exception e) {
            LOGGER.error("Failed in checkForIncompleteGooglePurchase", e);
        }
    }

    protected void manageIncompleteGooglePurchase(final Context ctx, PurchaseCompletedCallback callback) {
        // Per the log text this branch is the logged-out case. It only releases the billing
        // binding, and the pending state is left for a later check.
        if (mAccount == null || !mAccount.isInvalidated()) {
            LOGGER.info("Billing Application starting, user is not logged in, cannot check for pending transactions, would check after login");
            unbindFromGoogleBillingService(ctx);
        } else {
            LOGGER.info("Billing Application starting, user is LOGGED, check for transactions");
            // The order of checks matters here. A purchase still waiting for server processing
            // only gets a retry alarm. Play-side state is examined only when no such purchase
            // exists.
            if (isTransactionInProgress(ctx)) {
                LOGGER.info("Billing Application starting, billing is pending, setting alarm");
                mBillingHelper.setAlarm(ctx);
            } else {
                BillingPreference billingPref = getBillingPref();
                // A request was sent to Play but no result was recorded, so Play is asked for the
                // purchase on a background thread. The thread unbinds the service and drops the
                // shared reference afterwards.
                if (billingPref.isPurchasePendingGoogleResponse()) {
                    LOGGER.info("Billing we having a pending request sku = " + billingPref.getLastPurchaseRequestSku());
                    // query Google Play on a separate thread
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            LOGGER.info("Billing check if any transaction was pending at google play");
                            manageLostGooglePlayTransaction(ctx, sService, billingPref, callback);
                            LOGGER.info("Billing done checking if any transaction was pending at google play");
                            BillingUtil.unbindFromGoogleBillingService(ctx);
                            // Clearing the shared field after unbinding keeps later callers from
                            // using a released binding.
                            sService = null;
                        }
                    }).start();
                } else if (billingPref.isPurchasePendingConsumption()) {
                    // The server confirmed the purchase but the consumable was not yet consumed,
                    // so consumption is retried with the stored token.
                    consumePurchase(ctx, billingPref.getLastPurchaseTokenToConsume());
                } else {
                    LOGGER.info("Billing no need to check transaction at google play");
                    unbindFromGoogleBillingService(ctx);
                }
            }
        }
    }

    /**
     * Returns true whenever invokeService does not throw, including when the token is null and
     * nothing happens. The result does not report whether Play accepted the consumption.
     */
    boolean consumePurchase(final Context ctx, final String purchaseToken) {
        try {
            if (purchaseToken != null) {
                invokeService(
                        ctx, true, false, new BillingServiceClient() {

                            @Override
                            public boolean invoke(InAppBillingService service) {
                                try {
                                    Log2.logIfDebug(LOGGER, "invoke consumePurchase");
                                    // The API version is the inherited sGooglePlayApiVersion, and
                                    // the token comes from the preference or a completed server
                                    // purchase.
                                    int result = service.consumePurchase(sGooglePlayApiVersion, ctx.getPackageName(), purchaseToken);
                                    // A non-zero response code is only logged and is still
                                    // followed by onConsumePurchaseSuccess. Only an exception
                                    // inside the client leaves the pending-consumption state for a
                                    // later retry.
                                    if (result != 0) {
                                        LOGGER.info("consumePurchase was not successful, responseCode:" + result);
                                    }
                                    getBillingPref().onConsumePurchaseSuccess();
                                    return true;
                                } catch (Exception e) {
                                    LOGGER.error("Unexpected error in consumePurchase, will retry later", e);
                                    return false;
                                }
                            }
                        });
            }
            return true;
        } catch (Exception e) {
            LOGGER.error("Unexpected error in consumePurchase, will retry later", e);
            return false;
        }
    }

    @Override
    public Map<String, String> fetchEvernoteSkuMapping() {
        // The whole fetch runs under the instance monitor, the same one the synchronized methods
        // use. fetchGooglePlaySkuPrices can therefore call in re-entrantly, and concurrent fetches
        // are serialized.
        synchronized (this) {
            // Check to bail
            if (mProviderSkuToInternalSkuMap != null && !mProviderSkuToInternalSkuMap.isEmpty()) {
                if (!isSkuMappingExpired()) {
                    return mProviderSkuToInternalSkuMap;
                }
            }

            // In test-override mode the network fetch is skipped and the mapping comes from the
            // override JSON.
            if (isPremiumSkuOverridden()) {
                updatePremiumSkuFromOverride();
                return mProviderSkuToInternalSkuMap;
            }

            // The old map is replaced before the request is made. If the request fails, the method
            // returns an empty map, and because the deadline is not advanced the next call tries
            // again.
            mProviderSkuToInternalSkuMap = new HashMap<>();

            String marketingRoot = mAccount.getAccountInfo().getMarketingUrl();
            String url;

            // Amazon builds read the SKU list from a separate endpoint under the same marketing
            // root.
            if (isAmazon()) {
                url = ServiceUrls.amazonSkuUrl(marketingRoot);
            } else {
                url = ServiceUrls.premiumSkuDownloadUrl(marketingRoot);
            }
            if (DEBUG) {
                LOGGER.debug("fetchEvernoteSkuMapping - marketingUrl = " + marketingRoot);
                LOGGER.debug("fetchEvernoteSkuMapping - url = " + url);
            }
            if (url != null) {
                try {
                    Request request = HttpHelper.createLocalizedRequestBuilder(url).build();
                    JSONObject json = HttpHelper.requestJson(request);
                    // The JSON is keyed by internal SKU, and the stored map is the inverse. A
                    // response {"premium_1mon": "x"} yields the entry x → premium_1mon. Internal
                    // SKUs missing from the JSON are skipped. If two internal SKUs share one
                    // provider SKU, the one later in ALL_SKUS wins.
                    for (String internalSku : InternalSKUs.ALL_SKUS) {
                        if (json.has(internalSku)) {
                            mProviderSkuToInternalSkuMap.put(json.getString(internalSku), internalSku);
                        } else {
                            LOGGER.warn("Unknown internal SKU encountered");
                        }

                    }
                    // The deadline is pushed forward only after every SKU has been read without an
                    // exception, so a failed parse keeps the mapping expired.
                    sSkuMappingExpiration = System.currentTimeMillis() + SKU_MAPPING_EXPIRATION;

                } catch (Exception e) {
                    LOGGER.error("Failed to fetch SKU mapping from " + url, e);
                }
            }

            // Logging the whole map is limited to accounts that have the pricing-debug feature.
            if (ServiceLocator.features().isFeatureAllowedForAccount(PremiumFeatureGate.PremiumFeature.PRICING_DEBUG_LOGGING, mAccount)) {
                LOGGER.debug("mProviderSkuToInternalSkuMap:" + mProviderSkuToInternalSkuMap);
            }
            return mProviderSkuToInternalSkuMap;
        }
    }

    @Override
    public synchronized Map<String, Price> fetchGooglePlaySkuPrices(InAppBillingService service) {
        // Check to bail
        if (ServiceLocator.features().isInternalBuild() && PrefKeys.TestPrefKeys.forceGooglePlayToFailFetchingPrices.getValue()) {
            mInternalSkuToPriceMap = new HashMap<>();
            return mInternalSkuToPriceMap;
        }
        // Prices share the mapping's deadline, so both are refreshed together.
        // fetchEvernoteSkuMapping returns its cache at once when the cache is still fresh.
        if ((mInternalSkuToPriceMap == null) || (mInternalSkuToPriceMap.isEmpty()) || isSkuMappingExpired()) {
            fetchEvernoteSkuMapping();
            populateSkuPriceMap(service);
        }
        return mInternalSkuToPriceMap;
    }

    @Override
    public Single<Map<String, Price>> fetchGooglePlaySkuPrices() {
        // Runs the synchronized fetch inside a billing-service client and emits its map. The
        // disposal check avoids emitting to a subscriber that already left. An error thrown from
        // subscribe is turned into an empty map by onErrorReturn, so subscribers never receive an
        // error.
        return Single.create(
                new SingleOnSubscribe<Map<String, Price>>() {
                    @Override
                    public void subscribe(SingleEmitter<Map<String, Price>> emitter) throws Exception {
                        invokeService(
                                Evernote.getAppContext(), true, false, new BillingServiceClient() {

                                    @Override
                                    public boolean invoke(InAppBillingService service) {
                                        if (!emitter.isDisposed()) {
                                            emitter.onSuccess(fetchGooglePlaySkuPrices(service));
                                        }
                                        return false;
                                    }
                                });
                    }
                }
        ).onErrorReturn(
                new Function<Throwable, Map<String, Price>>() {
                    @Override
                    public Map<String, Price> apply(Throwable e) throws Exception {
                        LOGGER.error("Failed to fetchGooglePlaySkuPrices", e);
                        return Collections.emptyMap();
                    }
                }
        );
    }

    @Override
    public Single<Map<String, Price>> fetchWebSkuToPriceMap() {
        // Fresh cached web prices are returned without any work. Otherwise the catalog request
        // runs inside fromCallable, on whatever scheduler the subscriber chooses.
        if (!CollectionUtils.isEmptyMap(mInternalSkuToWebPriceMap) && !isWebSkuPriceExpired()) {
            return Single.just(mInternalSkuToWebPriceMap);
        }
        return Single.fromCallable(
                new Callable<Map<String, Price>>() {
                    @Override
                    public Map<String, Price> call() throws Exception {
                        // The full ALL_SKUS list is tried first. China-profile accounts fall back
                        // to MAIN_SKUS_WITH_PRO and all others to MAIN_SKUS. The profile check
                        // reads the current account from the account manager, while the request
                        // itself uses mAccount.
                        fetchWebSkuToPriceMapInternal(
                                InternalSKUs.ALL_SKUS,
                                ServiceLocator.accountManager().getCurrentAccount().getAccountInfo().isChinaProfile() ? InternalSKUs.MAIN_SKUS_WITH_PRO : InternalSKUs.MAIN_SKUS);
                        // The internal fetch catches its own errors, so on failure this returns
                        // whatever map was cached before, possibly the empty starting map.
                        return mInternalSkuToWebPriceMap;
                    }
                }
        );
    }

    private boolean isWebSkuPriceExpired() {
        // Uses <=, so a deadline equal to now already counts as expired. Both the starting 0 and
        // clearInternalSkuToWebPriceExpiration rely on this.
        return mInternalSkuToWebPriceExpiration <= System.currentTimeMillis();
    }

    private boolean isSkuMappingExpired() {
        return sSkuMappingExpiration <= System.currentTimeMillis();
    }

    @Override
    public void clearInternalSkuToWebPriceExpiration() {
        // Setting the deadline to now forces the next fetchWebSkuToPriceMap to reach the network,
        // while the cached map stays readable until it is replaced.
        mInternalSkuToWebPriceExpiration = System.currentTimeMillis();
    }

    @Override
    public void fetchSkuPrices(@Nullable CommerceService providerType) {
        // WEB and other provider types fall through with no fetch. The web catalog is loaded
        // separately by fetchWebSkuToPriceMap.
        if (providerType == null) {
            LOGGER.warn("fetchSkuPrices - providerType is null; aborting!");
            return;
        }
        if (providerType == CommerceService.GOOGLE) {
            // Fire-and-forget: the emitted map is discarded, and the fetch's side effect of
            // filling mInternalSkuToPriceMap is what counts.
            fetchGooglePlaySkuPrices().subscribe();
        } else if (providerType == CommerceService.AMAZON) {
            fetchEvernoteSkuMapping();
        }
    }

    @Override
    public void printSkuMaps(String methodName) {
        LOGGER.debug(
                methodName + " - mInternalSkuToPriceMap (internalSku -> provider price) = " +
                        MapFormatter.format(mInternalSkuToPriceMap)
        );
        LOGGER.debug(
                methodName + " - mProviderSkuToInternalSkuMap (providerSku -> internalSku) = " +
                        MapFormatter.format(mProviderSkuToInternalSkuMap)
        );
        LOGGER.debug(
                methodName + " - mInternalSkuToWebPriceMap (internalSku -> web price) = " +
                        MapFormatter.format(mInternalSkuToWebPriceMap)
        );
    }

    /**
     * request sku details
     */
    private void fetchWebSkuToPriceMapInternal(String[] skus, String[] fallbackSkus) {
        // Requests the given SKUs. The fallback list is used at most once, because the recursive
        // call passes null. For example, if ALL_SKUS gets a non-ok status the method retries with
        // MAIN_SKUS, and if that also fails it stops.
        try {

            // Without an account component the cache is left untouched and only the fallback
            // request, if any, is made.
            AccountComponent component = AccountMaps.getForAccount(ComponentFinder.INSTANCE, Evernote.getAppContext(), mAccount);

            if (component == null) {
                if (fallbackSkus != null) {
                    TagLogger.warn("AppAccountComponent is null, falling back to just getting the main SKUs");
                    fetchWebSkuToPriceMapInternal(fallbackSkus, null);
                }
                return;
            }

            String marketingRoot = mAccount.getAccountInfo().getMarketingUrl();
            String authToken = mAccount.getAccountInfo().getAuthToken();
            // The catalog URL carries the requested SKUs and the account's auth token, so the
            // prices are specific to that account.
            String url = ServiceUrls.buildCatalogUrl(marketingRoot, skus, authToken);

            Request.Builder rb = HttpHelper.createLocalizedRequestBuilder(url);

            // The catalog is requested with a PUT whose body is a single form field.
            FormBody.Builder formBuilder = new FormBody.Builder()
                    .add("http.protocol.cookie-policy", "compatibility");

            rb.put(formBuilder.build());

            Request request = rb.build();
            JSONObject catalog = HttpHelper.requestJson(request);

            // Populate skuInfo
            Log2.logIfDebug(LOGGER, catalog.toString());
            // Only a status of "ok" replaces the cache. SKUs absent from the catalog are left out,
            // so the new map may be partial or even empty.
            if ("ok".equals(catalog.optString("status"))) {
                mInternalSkuToWebPriceMap = new HashMap<>();
                for (String sku : skus) {
                    // Catalog entries are keyed by the web item code from getWebBillingItemCode,
                    // but the cached map is keyed by the internal SKU.
                    JSONObject jsonItem = catalog.optJSONObject(getWebBillingItemCode(sku));
                    if (jsonItem != null) {
                        WebPrice price = new WebPrice(sku, jsonItem);
                        mInternalSkuToWebPriceMap.put(sku, price);
                    }
                }
                // The deadline is advanced only on a successful catalog response.
                mInternalSkuToWebPriceExpiration = System.currentTimeMillis() + WEB_SKU_PRICE_EXPIRATION;
            } else {
                LOGGER.info("Error fetchWebSkuToPriceMap response:" + catalog + "\n request:" + url);
                if (fallbackSkus != null) {
                    LOGGER.warn("Falling back to just getting the main SKUs");
                    fetchWebSkuToPriceMapInternal(fallbackSkus, null);
                }
            }
        } catch (Exception e) {
            // Network and JSON exceptions are logged and swallowed without trying the fallback
            // list. The fallback runs only on a non-ok status or a missing component.
            LOGGER.error("Billing fetchWebSkuToPriceMap", e);
        }
    }

    private void populateSkuPriceMap(InAppBillingService service) {
        // The map is replaced with an empty one before the guards run. A null service or an empty
        // mapping therefore leaves prices empty rather than stale.
        mInternalSkuToPriceMap = new HashMap<>();
        Context context = Evernote.getAppContext();
        Map<String, Price> providerSkuToPriceMap;

        try {

            if (service == null) {
                LOGGER.error("Billing getSkuPrice billing service is null");
                return;
            }

            if (mProviderSkuToInternalSkuMap == null || mProviderSkuToInternalSkuMap.isEmpty()) {
                LOGGER.error("SKU mapping is empty");
                return;
            }

            // Only the subscription ("subs") type is queried, and it is asked for every provider
            // SKU known from the mapping.
            providerSkuToPriceMap = getProviderSkuToPriceMap(context, service, "subs", mProviderSkuToInternalSkuMap.keySet());

            for (String providerSku : mProviderSkuToInternalSkuMap.keySet()) {
                // Every mapping entry produces a price entry, even when Play returned no price for
                // that provider SKU. Such entries hold null, and getSkuPrice then returns null for
                // them.
                mInternalSkuToPriceMap.put(mProviderSkuToInternalSkuMap.get(providerSku), providerSkuToPriceMap.get(providerSku));
            }

        } catch (Exception e) {
            LOGGER.error("Billing fetchSKUPrices", e);
        }
    }

    @Override
    public Intent getTierConfirmationIntentForInternalSku(Context context, String internalSku, String offerCode) {
        Intent tierIntent;
        // Only SKUs recognized by isPlusSku map to PLUS; every other SKU, including unknown ones,
        // maps to PREMIUM.
        if (isPlusSku(internalSku)) {
            tierIntent = generateTierUpgradeConfirmationIntent(context, ServiceLevel.PLUS, internalSku, offerCode);
        } else {
            tierIntent = generateTierUpgradeConfirmationIntent(context, ServiceLevel.PREMIUM, internalSku, offerCode);
        }
        return tierIntent;
    }

    /**
     * @return intent to launch TierSuccessConfirmationActivity
     */
    @Override
    public Intent generateTierUpgradeConfirmationIntent(Context context, String productId, String offerCode) {

        // Internal SKUs are used as they are; otherwise the provider SKU is looked up.
        String internalSku;
        // productId may be either an internal SKU or a provider SKU. A provider SKU is translated
        // through the cached mapping and gives null when the mapping is not loaded.
        if (CollectionUtils.containsObject(productId, InternalSKUs.ALL_SKUS)) {
            internalSku = productId;
        } else {
            internalSku = getInternalSku(productId);
        }

        if (DEBUG) {
            LOGGER.debug(
                    "generateTierUpgradeConfirmationIntent - productId = " + productId +
                            "; internalSku = " + internalSku + "; offerCode = " + offerCode);
            printSkuMaps("generateTierUpgradeConfirmationIntent");
        }
        // As long as we have a valid SKU, go ahead and show the confirmation screen.
        if (internalSku != null) {
            return getTierConfirmationIntentForInternalSku(context, internalSku, offerCode);
        } else {
            // Without a SKU, the account's current service level is used, or PLUS for BASIC
            // accounts. The intent then carries a null SKU.
            ServiceLevel serviceLevel = mAccount.getAccountInfo().getServiceLevel();
            if (serviceLevel != ServiceLevel.BASIC) {
                LOGGER.debug("generateTierUpgradeConfirmationIntent - internalSku was null; trying value from getServiceLevel()");
                return generateTierUpgradeConfirmationIntent(context, serviceLevel, internalSku, offerCode);
            } else {
                return generateTierUpgradeConfirmationIntent(context, ServiceLevel.PLUS, internalSku, offerCode);
            }
        }
    }

    @Override
    public Intent generateTierUpgradeConfirmationIntent(Context context, ServiceLevel serviceLevel, String internalSku, String offerCode) {
        // All confirmation intents end here, so the activity always receives this instance's
        // account.
        return TierSuccessConfirmationActivity.createIntent(context, mAccount, serviceLevel, internalSku, offerCode);
    }

    /**
     * Sends the Google Play purchase data to the Evernote server and handles its response.
     * Errors on the Evernote server side are handled in the method itself.
     */
    @Override
    public void processGooglePurchaseData(
            final Context context,
            final String signedData,
            final String signature,
            final String sku,
            final PurchaseCompletedCallback callback) {
        String serviceCode;

        // Null data is dropped with no callback, alarm or preference change.
        if (signedData == null) {
            LOGGER.error("Billing data is null");
            return;
        }

        // The test switch leaves the purchase unreported to the server so that recovery paths can
        // be exercised.
        if (PrefKeys.TestPrefKeys.stopAfterGooglePurchase.getValue()) {
            LOGGER.info("Billing:processGooglePurchaseData stopping after successful google purchase, kill the app or make wifi offine,or just wait");
            return;
        }

        LOGGER.debug("Billing signedData received, length: " + signedData.length());

        try {
            // Debug builds can simulate server failures. The preference holds a countdown; a value
            // of "2" makes the next two calls throw into the generic catch, which sets an alarm,
            // and the third call proceeds. A non-numeric value makes parseInt throw into the same
            // catch.
            if (ServiceLocator.features().isDebugBuild()) {
                final PrefKeys.TestStringPref pricingEnServerError = PrefKeys.TestPrefKeys.pricingEnServerError;
                int pricingEnServerErrorCount = Integer.parseInt(pricingEnServerError.getValue());
                if (pricingEnServerErrorCount > 0) {
                    --pricingEnServerErrorCount;
                    pricingEnServerError.setValue(String.valueOf(pricingEnServerErrorCount));
                    LOGGER.warn("Simulate EN server error while processing google purchase, " + pricingEnServerErrorCount + " failures left");
                    throw new Exception("test failure");
                }
            }
            JSONObject result = ServiceLocator.purchaseClient().invokeCompletePurchase(
                    context, mAccount.getAccountInfo(), signedData, signature, sku);
            // optString returns an empty string rather than null for a missing key, so an absent
            // responseCode reaches the default branch, and an absent purchaseState skips the
            // callback.
            String purchaseState = result.optString("purchaseState");
            serviceCode = result.optString("responseCode");
            if (serviceCode != null) {
                LOGGER.info("Billing processGooglePurchaseData() responseCode = " + serviceCode);
                BillingPreference pref = getBillingPref();
                switch (serviceCode) {
                    case "INVALID_RECEIPT":
                        // Thrown so that an invalid receipt takes the service-exception path
                        // below: it is tracked, the callback is told and a retry alarm is set.
                        throw new ENPurchaseServiceException(ENPurchaseServiceClient.ErrorRespCode.INVALID_RECEIPT);
                    // PREMIUM_PENDING falls through and is handled exactly like
                    // SUBSCRIPTION_PENDING.
                    case "PREMIUM_PENDING":

                    case "SUBSCRIPTION_PENDING":
                        LOGGER.info("Billing processGooglePurchaseData() pending , setting alarm");
                        // mark the purchase as pending and set an alarm to retry later
                        pref.setBillingPendingStatus();
                        mBillingHelper.setAlarm(context);
                        break;
                    // ALREADY_PREMIUM falls through and is treated as a successful purchase.
                    case "ALREADY_PREMIUM":

                    case "SUCCESS":
                        LOGGER.info("Billing processGooglePurchaseData() purchase complete sku = " + sku);
                        // Success is recorded before consumption, and the consumable token is read
                        // again afterwards. A non-null token means the item was bought as a
                        // consumable.
                        pref.onGooglePurchaseSuccessAtEvernote();
                        if (pref.getLastPurchaseTokenToConsume() != null) {
                            LOGGER.debug("Purchase is consumable, calling consumePurchase");
                            consumePurchase(context, pref.getLastPurchaseTokenToConsume());
                        }
                        // User data has changed, force a sync to download updated user data.
                        mAccount.getAccountInfo().setLastPurchaseTime(System.currentTimeMillis());
                        SyncService.markUserInfoDirty(mAccount);
                        SyncService.requestSync(Evernote.getAppContext(), new SyncService.SyncOptions(true, SyncService.SyncReason.BY_APP_IMP),
                                "billing successful," + BillingUtilImpl.class.getName());
                        // We just got our data, let's track the purchase
                        try {
                            // The price string comes from the preference, so tracking does not
                            // depend on the price caches. Any tracking failure is caught so that
                            // completion carries on.
                            updateCommerceTracker(pref.getTransactionId(), pref.getSkuPurchased(),
                                    pref.getSkuPurchasePrice(), "google", "go_premium");
                        } catch (Throwable e) {
                            // Ignore if there's a problem tracking
                            LOGGER.error("ignore", e);
                        }
                        break;
                    default:
                        break;
                }
                // notify the callback
                if (purchaseState != null && !TextUtils.isEmpty(purchaseState) && callback != null) {
                    // reset google purchase resending error count
                    pref.setGoogleResendFailureCount(0);
                    callback.onPurchaseCompleted(context, mAccount.getAccountInfo(),
                            Consts.PurchaseState.valueOf(purchaseState), sku, 0, null, serviceCode);
                }
            }
        } catch (ENPurchaseServiceException e) {
            // Track Failure
            Tracker.trackEvent(
                    "internal_android_exception",
                    "BillingActivity",
                    "Evernote server returned error response code:" + e.getErrorCode(),
                    0
            );
            LOGGER.error("Billing processGooglePurchaseData()  purchase error:" + e, e);
            // The callback is optional, but the retry alarm is set for every server error code,
            // including INVALID_RECEIPT.
            if (callback != null) {
                callback.onENPurchaseServiceException(mAccount.getAccountInfo(), e);
            }
            mBillingHelper.setAlarm(context);
        } catch (Exception e) {
            // Any other failure, network or parse, is tracked and retried by alarm. The callback
            // is not called on this path.
            Tracker.trackEvent(
                    "internal_android_exception",
                    "BillingActivity",
                    "Exception occurred while communication with evernote server,setting alarm:" + e.toString(),
                    0
            );
            mBillingHelper.setAlarm(context);
            LOGGER.error("processGooglePurchaseData()  exception:" + e, e);
        }
    }

    @Override
    public void resendGooglePurchaseData(final Context context, final PurchaseCompletedCallback callback) {
        LOGGER.info("resendGooglePurchaseData() Resending purchase data to Evernote service.");
        // A new thread is used because processGooglePurchaseData makes a server request. It
        // replays the signed data, signature and SKU stored when the purchase happened, and a null
        // stored payload makes that method return early.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    BillingPreference pref = getBillingPref();
                    String signedData = pref.getSignedData();
                    String signature = pref.getSignature();
                    String sku = pref.getSkuPurchased();
                    processGooglePurchaseData(context, signedData, signature, sku, callback);
                } catch (Throwable th) {
                    // Throwable is caught so that a failure on this background thread is logged
                    // and reported instead of crashing the process.
                    LOGGER.error("exception in resendGooglePurchaseData", th);
                    SystemUtils.reportException(th);
                }
            }
        }).start();
    }

    /**
     * queries the google play if there are any pending or purchased product or subscription whose application has
     * lost/consumed the purchase data due to KILL or crash or network failure
     */
    @Override
    public boolean manageLostGooglePlayTransaction(
            final Context context,
            InAppBillingService service,
            BillingPreference pref,
            PurchaseCompletedCallback callback) {
        // Returns true only when a matching Play purchase was found and handed to
        // processGooglePurchaseData, whatever that call then does.
        try {
            if (service == null) {
                LOGGER.debug("Billing: manageLostGooglePlayTransaction billing service is null");
                return false;
            }

            String sku = pref.getLastPurchaseRequestSku();
            if (sku == null) {
                LOGGER.debug("Billing: manageLostGooglePlayTransaction LastPurchaseRequestSku is null");
                return false;
            }
            // if account syncs,gets updated already
            if (mAccount.getAccountInfo().matchesUserServiceLevel(sku)) {
                LOGGER.debug("Billing: manageLostGooglePlayTransaction account already upgraded, serviceLevel: " + mAccount.getAccountInfo().getServiceLevel() + " sku:" + sku);
                return false;
            }

            LOGGER.debug("Billing: manageLostGooglePlayTransaction"
                    + " first trying subs purchases " + "sku = " + sku);
            // The query type follows the stored request: consumables are listed as "inapp" and
            // everything else as "subs".
            String type = pref.isLastPurchaseRequestSkuConsumable() ? "inapp" : "subs";
            // null is passed as the last argument and the returned bundle is read once, with no
            // follow-up requests.
            Bundle purchases = service.getPurchases(getPlayStoreApiVersion(), context.getPackageName(), type, null);

            int response = purchases.getInt("RESPONSE_CODE");
            // The raw response code is compared with the ordinal of RESULT_OK, so that enum's
            // order must match Play's numeric codes.
            if (response != Consts.ResponseCode.RESULT_OK.ordinal()) {
                return false;
            }

            ArrayList<String> purchaseSkuList = purchases.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
            ArrayList<String> purchaseDataList = purchases.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatureList = purchases.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");

            String signedData = null;
            String signature = null;

            // The three lists are parallel and indexed together. The first entry whose SKU equals
            // the pending request wins.
            for (int i = 0; i < purchaseDataList.size(); ++i) {
                String googleSku = purchaseSkuList.get(i);
                if (sku.equals(googleSku)) {
                    signedData = purchaseDataList.get(i);
                    signature = signatureList.get(i);
                    LOGGER.debug("Billing: manageLostGooglePlayTransaction pending sku found in purchases(subs) " + googleSku);
                    break;
                }
            }

            if (signedData != null && signature != null) {
                processGooglePurchaseData(context, signedData, signature, sku, callback);
                return true;
            }

            LOGGER.debug("Billing: manageLostGooglePlayTransaction pending sku = " + sku + " not found in google play, clearing it");

            // not found purchase - reset
            pref.onGooglePurchaseErrorResponse();
        } catch (Exception e) {
            LOGGER.error("Billing: manageLostGooglePlayTransaction", e);
        }
        return false;
    }

    @Override
    public synchronized boolean isBillingSupported(Context context) {
        boolean billingSupported = false;

        // China-profile accounts and Amazon builds never report in-app billing as supported,
        // whatever Play offers.
        boolean profileFlag = mAccount.getAccountInfo().isChinaProfile() || isAmazon();
        if (profileFlag) {
            return false;
        }

        IAP_Billing billingType = getIAPBillingType();

        billingSupported = billingType != IAP_Billing.BILLING_NOT_AVAILABLE;
        LOGGER.debug("IAPBillingType = " + billingType);
        return billingSupported;
    }

    @Override
    public boolean isTransactionInProgress(Context context) {
        // Whether a purchase still waits on the server is stored per account in the billing
        // preference.
        return getBillingPref().isPurchasePendingEvernoteProcessing(mAccount.getAccountInfo());
    }

    @Override
    public synchronized boolean isSkuPricesInitialized() {
        // Prices count as loaded only while the shared mapping deadline has not passed, matching
        // the refresh condition in fetchGooglePlaySkuPrices.
        return (mInternalSkuToPriceMap != null) && (!mInternalSkuToPriceMap.isEmpty()) && !isSkuMappingExpired();
    }

    @Override
    public synchronized boolean isWebSkuPricesInitialized() {
        return (mInternalSkuToWebPriceMap != null) && (!mInternalSkuToWebPriceMap.isEmpty()) && !isWebSkuPriceExpired();
    }

    @Override
    public boolean isUserBilledViaGooglePlay(Context context, boolean requireAuto) {
        // Both modes first require an active subscription on a device with Play billing support.
        // requireAuto adds auto-pay and an "ANDROID" payment source, compared without regard to
        // case.
        boolean activeSubscription = mAccount.getAccountInfo().hasActiveSubscription();
        if (!activeSubscription || !isBillingSupported(context)) {
            return false;
        }
        if (requireAuto) {
            String paymentSource = mAccount.getAccountInfo().getPaymentSource();
            boolean autoPayActive = mAccount.getAccountInfo().isAutoPayActive();
            return (autoPayActive && "ANDROID".equalsIgnoreCase(paymentSource));

        } else {
            // Does not check for "ANDROID"
            return true;
        }
    }

    @Override
    public boolean isUserRecurringSubscription(Context context) {
        // Unlike isUserBilledViaGooglePlay with requireAuto, the payment source is not checked
        // here.
        return mAccount.getAccountInfo().hasActiveSubscription()
                && mAccount.getAccountInfo().isAutoPayActive()
                && isBillingSupported(context);
    }

    @Override
    public boolean isGoogle(Context context) {
        boolean isGoogle = isBillingSupported(context);

        // Also excluded when the configured service host is "amazon", on top of the China and
        // Amazon checks done in isBillingSupported.
        return isGoogle && !"amazon".equals(ServiceUrls.serviceHost);
    }

    @Override
    public boolean isPremiumSkuOverridden() {
        // An override is possible only in builds that are neither release nor beta and that bill
        // through Google. The value "0" means no override.
        boolean isPremiumSkuOverridable = !(ServiceLocator.features().isReleaseBuild() || ServiceLocator.features().isBetaBuild())
                && isGoogle(Evernote.getAppContext());

        if (!isPremiumSkuOverridable) {
            return false;
        }

        String override = PrefKeys.TestPrefKeys.premiumSkuOverride.getValue();
        LOGGER.debug("PremiumSkuOverride: " + override);

        return !"0".equals(override);
    }

    @Override
    public void updatePremiumSkuFromOverride() {
        // Clears both maps in place rather than replacing them, so readonly views from
        // getSkuToPriceMap become empty as well. Called from fetchEvernoteSkuMapping, it runs
        // under that method's lock.
        String premiumSkuOverride = PrefKeys.TestPrefKeys.premiumSkuOverride.getValue();
        LOGGER.info("Sku override updated value: " + premiumSkuOverride);

        // initialize the map if necessary
        if (mProviderSkuToInternalSkuMap == null) {
            mProviderSkuToInternalSkuMap = new HashMap<>();
        }
        mProviderSkuToInternalSkuMap.clear();
        if (mInternalSkuToPriceMap != null) {
            mInternalSkuToPriceMap.clear();
        }

        if (!"0".equals(premiumSkuOverride)) {
            // a value was found, try and use it to complete the mapping
            try {
                // The override JSON must contain every internal SKU. A missing key throws
                // JSONException, which leaves the mapping partly filled and the deadline
                // unchanged.
                JSONObject jsonResponse = new JSONObject(getPremiumTestSkuJson(premiumSkuOverride));
                for (String internalSku : InternalSKUs.ALL_SKUS) {
                    mProviderSkuToInternalSkuMap.put(jsonResponse.getString(internalSku), internalSku);
                }
                sSkuMappingExpiration = System.currentTimeMillis() + BillingUtil.SKU_MAPPING_EXPIRATION;

                // fetch the new SKU prices
                fetchSkuPrices(getBillingProviderType(Evernote.getAppContext()));
            } catch (JSONException e) {
                LOGGER.error("Failed to parse json from override", e);
            }
        } else {
            // With the override turned off, the deadline is set to now and the mapping is already
            // empty, so the following fetch goes to the network.
            sSkuMappingExpiration = System.currentTimeMillis();
            fetchEvernoteSkuMapping();
            fetchSkuPrices(getBillingProviderType(Evernote.getAppContext()));
        }
    }

    @Override
    public synchronized BillingProvider getBillingProvider() throws BillingError {
        Context ctx = Evernote.getAppContext();
        // The provider is built once per instance. The broadcast in finally is also sent when
        // construction throws; the field then stays null, and the next call tries again and
        // broadcasts again.
        if (sBillingProvider == null) {
            try {
                CommerceService providerType = getBillingProviderType(ctx);
                if (providerType == CommerceService.AMAZON) {
                    sBillingProvider = new AmazonBillingProvider(mAccount);
                } else if (providerType == CommerceService.GOOGLE) {
                    // A null or WEB provider type falls through to UnsupportedBillingProvider.
                    sBillingProvider = new GooglePlayBillingProvider(mAccount, "subs");
                } else {
                    sBillingProvider = new UnsupportedBillingProvider(mAccount);

                }
            } catch (Exception e) {
                LOGGER.debug("ENAndroidBilling:exception in creating provider", e);
            } finally {
                LocalBroadcastManager.getInstance(ctx).sendBroadcast(new Intent("BILLING_PROVIDER_INITIALIZED"));
                LOGGER.debug("ENAndroidBilling:isGooglePlayBillingAvailable provider initialized sending local broadcast");
            }
        }
        LOGGER.debug("ENAndroidBilling:creating billing provider:" + sBillingProvider);
        return sBillingProvider;
    }

    @Override
    public void fallBacktoWebBilling() {
        // Replaces whatever provider was built. isBillingProviderInitialized reports true
        // afterwards.
        sBillingProvider = new UnsupportedBillingProvider(mAccount);
    }

    @Override
    public void updateCommerceTracker(String transactionid, String sku, String provider, String campaign) {
        // Passing a null price makes the full overload look the price up in the cached store
        // prices.
        updateCommerceTracker(transactionid, sku, null, provider, campaign);
    }

    @Override
    public void updateCommerceTracker(String transactionid, String sku, String price, String provider, String campaign) {
        try {
            if (transactionid == null) {
                // A random UUID stands in when no transaction id is given, so the tracker calls
                // always carry an id.
                transactionid = UUID.randomUUID().toString();
            }
            String internalSku = getInternalSku(sku);
            if (price == null) {
                // The price comes from mInternalSkuToPriceMap through the provider-to-internal
                // mapping. It stays null when either map is not loaded or holds no price for the
                // SKU.
                price = getSkuPrice(internalSku);
            }

            double priceNum = 0;
            if (price != null) {
                // Strip off any non-number chars before converting to a number
                StringBuilder priceNumberStrBuf = new StringBuilder();
                // Keeps only digits and dots, so "$4.99" becomes "4.99" and parses to 4.99. An
                // empty result or several dots make parseDouble throw, and the price becomes 0.
                for (char c : price.toCharArray()) {
                    if ((c >= '0' && c <= '9') || c == '.') {
                        priceNumberStrBuf.append(c);
                    }
                }

                try {
                    priceNum = Double.parseDouble(priceNumberStrBuf.toString());
                } catch (Exception e) {
                    priceNum = 0;
                }

                // A zero price gets the fixed value 5 or 45 for these two internal SKUs. A null
                // price skips this block, so it stays 0 and nothing is sent.
                if (priceNum == 0) {
                    if ("premium_1mon".equals(internalSku)) {
                        priceNum = 5;
                    } else if ("premium_1year".equals(internalSku)) {
                        priceNum = 45;
                    }
                }
            }
            // If we can't get a price for the tracker, don't send a transaction
            if (priceNum != 0) {
                // LTV-specific item
                Tracker.trackTransaction(
                        transactionid,
                        provider,
                        priceNum,
                        0,
                        0,
                        "USD"
                );
                // All other trackers
                Tracker.trackTransactionItem(
                        transactionid,
                        "premium",
                        sku,
                        campaign,
                        priceNum,
                        1,
                        "USD"
                );

            }
        } catch (Throwable e) {
            // Ignore if there's a problem tracking
            LOGGER.error("ignore", e);
        }
    }

    @Override
    public String getInternalSku(String providerSku) {
        // Returns null both before the mapping is loaded and for a provider SKU that is not in the
        // mapping.
        if (mProviderSkuToInternalSkuMap == null) {
            LOGGER.debug("getInternalSku: null, Sku internal map is null");
            return null;
        }
        return mProviderSkuToInternalSkuMap.get(providerSku);
    }

    @Override
    public String getBillingProviderSku(String internalSku) {
        if (mProviderSkuToInternalSkuMap == null) {
            LOGGER.debug("getBillingProviderSku: null, Sku internal map is null");
            return null;
        }
        // Reverse lookup by linear scan; the first entry whose value matches wins. HashMap order
        // is unspecified, so which provider SKU comes back is not fixed when several map to one
        // internal SKU.
        for (Map.Entry<String, String> entry : mProviderSkuToInternalSkuMap.entrySet()) {
            if (TextUtils.equals(entry.getValue(), internalSku)) {
                final String providerSku = entry.getKey();

                // In override mode a toast shows which SKU is in use. It is posted to the main
                // looper so that callers may be on any thread.
                if (isPremiumSkuOverridden() && mInternalSkuToPriceMap != null) {
                    new Handler(Looper.getMainLooper()).post(
                            new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(Evernote.getAppContext(), "OVERRIDDEN SKU: " + providerSku, Toast.LENGTH_LONG).show();
                                }
                            }
                    );
                }

                return providerSku;
            }
        }
        return null;
    }

    @Override
    public synchronized Map<String, Price> getInternalSkuToWebPriceMap() {
        // Returns the live cached map; a later fetch replaces the field rather than this map.
        return mInternalSkuToWebPriceMap;
    }

    /**
     * Returns the price associated with the specified SKU in the currency stored in our {@link #mInternalSkuToPriceMap}.
     * <p>
     * It is expected that {@link #fetchSkuPrices(CommerceService)} has initialized {@link #mInternalSkuToPriceMap} before this method
     * gets called.
     *
     * @param internalSku the GP skus for which prices are fetched
     * @return the price value for the given SKU, as a String; returns null on failure
     */
    @Override
    @Nullable
    public String getSkuPrice(@Nullable String internalSku) {

        if (mInternalSkuToPriceMap == null) {
            LOGGER.warn(
                    "getSkuPrice - mInternalSkuToPriceMap is null; returning null");
            return null;
        }

        // safety-check to make sure the sku isn't empty
        if (TextUtils.isEmpty(internalSku)) {
            LOGGER.warn("getSkuPrice - sku is empty; returning null");
            return null;
        }

        // The map is keyed by internal SKU, and an entry can hold null when Play had no price for
        // the mapped provider SKU.
        final Price price = mInternalSkuToPriceMap.get(internalSku);

        if (price == null) {
            LOGGER.warn("getSkuPrice - fetched price for sku " + internalSku + " is null; returning null");
            return null;
        }

        return price.getPriceString();
    }

    @Override
    public synchronized void setSkuToPriceMap(Map<String, Price> priceMap) {
        // Replaces the store prices without touching the shared deadline, so
        // isSkuPricesInitialized still depends on the mapping's expiry.
        mInternalSkuToPriceMap = priceMap;
    }

    @Override
    public Map<String, Price> getSkuToPriceMap() {
        if (mInternalSkuToPriceMap != null) {
            // The read-only view follows in-place changes to this map, such as the clear in
            // updatePremiumSkuFromOverride, but not a later replacement of the field.
            return Collections.unmodifiableMap(mInternalSkuToPriceMap);
        }
        return null;
    }

    @Override
    public synchronized boolean isBillingProviderInitialized() {
        return sBillingProvider != null;
    }

    @Override
    @Nullable
    public CommerceService getBillingProviderType(Context ctx, CommerceService... filterList) {
        // Checks run in a fixed order and the first match wins. The first three WEB cases ignore
        // filterList. After them, an empty filter accepts any type and a non-empty one limits what
        // may be returned. For example, a non-PLUS Play account filtered to {AMAZON} matches
        // GOOGLE, which is filtered out, fails AMAZON, finds WEB filtered out, and gets null.
        if (ServiceLocator.features().isDebugBuild() && PrefKeys.TestPrefKeys.useWebBilling.getValue()) {
            LOGGER.debug("getBillingProviderType - USE_WEB_BILLING test option is enabled; returning WEB");
            return CommerceService.WEB;
        }
        if (mAccount.getAccountInfo().isChinaProfile()) {
            LOGGER.debug("getBillingProviderType - isChinaProfile() is true; returning WEB");
            return CommerceService.WEB;
        }
        if (InAppVsWebBillingTest.isForceWebBillingEnabled()) {
            LOGGER.debug("getBillingProviderType - isForceWebBillingEnabled() returned true; returning WEB");
            return CommerceService.WEB;
        }
        // For PLUS accounts the PURCHASE_ELIGIBILITY experiment sends purchases to WEB, but only
        // when the filter allows WEB.
        if (mAccount.getAccountInfo().getServiceLevel() == ServiceLevel.PLUS) {
            if (SplitTestManager.getInstance().getBoolean(GtmExperiment.PURCHASE_ELIGIBILITY)) {
                if (CollectionUtils.isEmptyArray(filterList) || CollectionUtils.containsObject(CommerceService.WEB, filterList)) {
                    LOGGER.debug("getBillingProviderType - GTM flag is enabled for PLUS user; returning WEB");
                    return CommerceService.WEB;
                } else {
                    LOGGER.debug(
                            "getBillingProviderType - GTM flag is enabled for PLUS user, but WEB is not in acceptedTypesList; falling through");
                }
            } else {
                LOGGER.debug("getBillingProviderType - GTM flag is disabled for PLUS user; falling through");
            }
        }

        if (isGoogle(ctx)) {
            if (CollectionUtils.isEmptyArray(filterList) || CollectionUtils.containsObject(CommerceService.GOOGLE, filterList)) {
                LOGGER.debug("getBillingProviderType - returning GOOGLE");
                return CommerceService.GOOGLE;
            } else {
                LOGGER.debug("getBillingProviderType - matched GOOGLE, but GOOGLE is not in filterList");
            }
        } else {
            LOGGER.debug("getBillingProviderType - did not match GOOGLE");
        }

        if (isAmazon()) {
            if (CollectionUtils.isEmptyArray(filterList) || CollectionUtils.containsObject(CommerceService.AMAZON, filterList)) {
                LOGGER.debug("getBillingProviderType - returning AMAZON");
                return CommerceService.AMAZON;
            } else {
                LOGGER.debug("getBillingProviderType - matched AMAZON, but AMAZON is not in filterList");
            }
        } else {
            LOGGER.debug("getBillingProviderType - did not match AMAZON");
        }

        if (CollectionUtils.isEmptyArray(filterList) || CollectionUtils.containsObject(CommerceService.WEB, filterList)) {
            LOGGER.debug("getBillingProviderType - returning WEB");
            return CommerceService.WEB;
        } else {
            LOGGER.debug("getBillingProviderType - matched WEB, but WEB is not in filterList");
        }

        LOGGER.warn("getBillingProviderType - no matches found; returning null");
        return null;
    }

}
