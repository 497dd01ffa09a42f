/*
 * Static helpers and an abstract per-account contract for in-app purchases through Google Play and
 * a web billing path. One Google Play billing service binding is held in static fields:
 * initializeGoogleIAPBilling asks for the bind, and the connection's background thread checks
 * subscription support, records the API version and billing type, loads an optional test SKU from
 * a file, and then has every account's instance look for incomplete purchases. invokeService
 * reuses that binding or binds again to run a client against it. create picks a real
 * implementation or a shared no-op for an account. The remaining helpers convert SKU spellings,
 * read values from purchase JSON, name response codes and create or recover the billing fragment.
 */
package com.evernote.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.evernote.Evernote;
import com.evernote.PrefKeys;
import com.evernote.billing.prices.GooglePrice;
import com.evernote.billing.prices.Price;
import com.evernote.client.Account2;
import com.evernote.common.util.AppInstaller;
import com.evernote.constants.ServiceUrls;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.helper.ActivityIntentBuilder;
import com.evernote.ui.helper.AppHelper;
import com.evernote.util.ServiceLocator;
import com.evernote.util.CollectionUtils;
import com.evernote.util.Log2;
import com.evernote.util.StringUtils;

import app.billing2.BillingError;
import app.billing2.BillingProvider;
import app.billing2.CommerceService;
import app.notes.nav.CeNavigation;

import account2.ServiceLevel;
import com.evernote.R;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import io.reactivex.Single;

import org.json.JSONException;

import logging2.TagLogger;

import vending.InAppBillingService;

/**
 * Utilities to aid in in-app billing for both Google Play and our Web sponsored equivalent.
 */
public abstract class BillingUtil {

    public static final String BILLING_TAG = "ENAndroidBilling:";

    /**
     * Single shared instance that create hands out for every account that does not get a
     * BillingUtilImpl.
     */
    private static final BillingUtil NO_OP = new BillingUtilNoOp();
    protected static final TagLogger LOGGER = TagLogger.forClass(BillingUtil.class);

    public static final String PRODUCT_ID = "productId";

    public static final String EXTRA_ONE_YEAR = "EXTRA_ONE_YEAR";
    public static final String EXTRA_ONE_MONTH = "EXTRA_ONE_MONTH ";
    /**
     * The L suffixes keep the arithmetic in long: 1000 * 60 * 60 * 24 = 86,400,000 ms.
     */
    public static final long ONE_DAY = 1000L * 60L * 60L * 24L;
    public static final long WEB_SKU_PRICE_EXPIRATION = ONE_DAY;
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int GOOGLE_IAB_V3_RESPONSE_CODE = 1002;
    public static final String SKU_OVERRIDE_UNSET = "0";

    /**
     * Indexed by the numeric response code, so getIAB3ErrorCode(7) yields
     * "BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED"; slot 2 is filled so the later codes keep their
     * positions.
     */
    public static final String[] sIAB3ErrorCodes = new String[]{
                "BILLING_RESPONSE_RESULT_OK",
                "BILLING_RESPONSE_RESULT_USER_CANCELED",
                "PLACE_HOLDER",
                "BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE",
                "BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE",
                "BILLING_RESPONSE_RESULT_DEVELOPER_ERROR",
                "BILLING_RESPONSE_RESULT_ERROR",
                "BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED",
                "BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED"};

    /**
     * Written from the binding thread started in buildGoogleIAPConnectionForAppInit and read from
     * other threads through getIAPBillingType, hence volatile; it stays BILLING_NOT_AVAILABLE
     * until a bind succeeds and subscriptions are supported.
     */
    protected static volatile IAP_Billing sIapBillingType = IAP_Billing.BILLING_NOT_AVAILABLE;
    /**
     * Set only from the testsku file after a successful bind; blank file contents leave it null.
     */
    protected static volatile String sTestSku;
    /**
     * Stays 0 until the init connection confirms API version 3, and getProviderSkuToPriceMap
     * passes whatever value is here to getSkuDetails.
     */
    protected static volatile int sGooglePlayApiVersion;
    /**
     * Shared by the init connection and invokeService; set in their onServiceConnected callbacks
     * and nulled on disconnect or when support checks fail.
     */
    protected static InAppBillingService sService;
    /**
     * Remembered so unbindFromGoogleBillingService and invokeService can unbind the connection
     * that is currently held.
     */
    protected static ServiceConnection sServiceConn;

    public static final long SKU_MAPPING_EXPIRATION = TimeUnit.DAYS.toMillis(1);

    public static final int MONTHLY = 0;
    public static final int YEARLY = 1;

    public static final String IAP3_SERVICE_PACKAGE_NAME = "com.android.vending";
    public static final String IAP3_BIND_STR = "com.android.vending.billing.InAppBillingService.BIND";

    /**
     * Returns a connection whose onServiceConnected hands all work to a new thread, so the support
     * check, file read and per-account purchase checks do not run inside the binding callback.
     */
    public static ServiceConnection buildGoogleIAPConnectionForAppInit() {
        final ServiceConnection connection = new ServiceConnection() {
            // Treats anything other than a RESULT_OK ordinal as unsupported, and any exception
            // from the service call also yields false.
            boolean isIABillingSupported(int version, String itemType, String packageName) {
                try {
                    if (sService.isBillingSupported(version, packageName, itemType) == Consts.ResponseCode.RESULT_OK.ordinal()) {
                        LOGGER.debug("Billing: bound to IAP-" + version + " supports " + itemType);
                        return true;
                    } else {
                        LOGGER.warn("Billing: IAP-" + version + " does not support " + itemType);
                        return false;
                    }
                } catch (Exception e) {
                    LOGGER.error("isIABillingSupported", e);
                    return false;
                }
            }

            @Override
            public void onServiceConnected(ComponentName name, final IBinder service) {
                // Stored before the worker thread starts so that unbindFromGoogleBillingService,
                // called on failure inside that thread, can find the connection.
                sServiceConn = this;
                new Thread() {
                    @Override
                    public void run() {
                        Context context = Evernote.getAppContext();
                        try {
                            sService = ServiceLocator.googleInAppBillingService(service);
                            LOGGER.debug("Billing: bound to IAP-3");
                            String packageName = context.getPackageName();
                            // Only "subs" at API version 3 is checked; if it is unsupported the
                            // billing type is reset, the binding is dropped and sService is
                            // cleared so invokeService will bind anew.
                            if (!isIABillingSupported(3, "subs", packageName)) {
                                sIapBillingType = IAP_Billing.BILLING_NOT_AVAILABLE;
                                unbindFromGoogleBillingService(context);
                                sService = null;
                                return;
                            }
                            // The version and billing type are published only after the support
                            // check passes.
                            sGooglePlayApiVersion = 3;
                            sIapBillingType = IAP_Billing.BILLING_RECURRING_SUBSCRIPTION;
                            FileInputStream f = null;
                            try {
                                // The optional test SKU comes from a file named testsku in the
                                // app's root directory; a missing file leaves sTestSku unchanged.
                                String path = ServiceLocator.file().getRootDirectory() + "/testsku";
                                File testFile = new File(path);
                                if (testFile.exists()) {
                                    f = new FileInputStream(path);
                                    // available() sizes the buffer and one read() fills it, so an
                                    // empty file skips parsing; a read that returns fewer bytes is
                                    // cut to the count returned.
                                    int bytes = f.available();
                                    if (bytes > 0) {
                                        byte[] buffer = new byte[bytes];
                                        int len = f.read(buffer);
                                        if (len > 0) {
                                            // Surrounding whitespace and newlines are trimmed, and
                                            // a result that is blank after trimming is stored as
                                            // null.
                                            sTestSku = new String(buffer, 0, len).trim();
                                            if (sTestSku.length() == 0) {
                                                sTestSku = null;
                                            } else {
                                                LOGGER.verbose("Billing: testsku = " + sTestSku);
                                            }
                                        }
                                    }
                                }

                            } catch (Exception e) {
                                //  do nothing
                            } finally {
                                // Closed in finally so the stream is released even when reading
                                // throws; any close error is ignored like the read errors above.
                                if (f != null) {
                                    try {
                                        f.close();
                                    } catch (Exception e) {
                                        //  do nothing
                                    }
                                }
                            }

                            //  Check for missed purchases
                            for (Account2 account : ServiceLocator.accountManager().getAllAccounts()) {
                                // Runs only after sService is set and the billing type is
                                // published, so each account's check can use the live binding;
                                // DEFAULT is the callback used for this startup pass.
                                account.getBillingUtil().checkForIncompleteGooglePurchase(context, PurchaseCompletedCallback.DEFAULT);
                            }

                        } catch (Throwable e) {
                            // Any failure after the bind, including one from the purchase checks,
                            // marks billing unavailable and drops the binding.
                            sIapBillingType = IAP_Billing.BILLING_NOT_AVAILABLE;
                            unbindFromGoogleBillingService(context);
                            sService = null;
                            LOGGER.error("Billing:", e);
                        }
                    }
                }.start();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Only the service reference is cleared; the billing type and sServiceConn keep
                // their values.
                sService = null;
                LOGGER.debug("Billing: unbound from IAP-3");
            }
        };
        return connection;
    }

    /**
     * An account gets a BillingUtilImpl only when it is non-null and isInvalidated() returns true;
     * null accounts and all others share NO_OP.
     */
    public static BillingUtil create(Account2 account) {
        BillingUtil billing = null;
        if (account != null && account.isInvalidated()) {
            billing = new BillingUtilImpl(account);
        } else {
            billing = NO_OP;
        }
        return billing;
    }

    public static AlertDialog createBillingInProgressDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(android.R.drawable.stat_sys_warning);
        builder.setTitle(R.string.billing_incomplete_title).setMessage(R.string.billing_incomplete_msg).setCancelable(true);
        return builder.create();
    }

    /**
     * Maps exactly four internal SKUs to analytics event names; any other value, null included, is
     * logged and gives an empty string.
     */
    public static String getAnalyticsEventForInternalSku(String internalSku) {
        if (TextUtils.equals(internalSku, "premium_1mon")) {
            return " upgraded_premium_mo";
        }
        if (TextUtils.equals(internalSku, "premium_1year")) {
            return " upgraded_premium_yr";
        }
        if (TextUtils.equals(internalSku, "plus_1mon")) {
            return "upgraded_plus_mo";
        }
        if (TextUtils.equals(internalSku, "plus_1year")) {
            return "upgraded_plus_yr";
        }
        LOGGER.info("getAnalyticsEventForInternalSku - no matches on internalSku; returning empty string");
        return "";
    }

    @Nullable
    public abstract CommerceService getBillingProviderType(Context context, CommerceService... exclusions);

    public abstract BillingHelper getBillingHelper();

    public abstract BillingPreference getBillingPref();

    /**
     * Set only by the static binding code: BILLING_RECURRING_SUBSCRIPTION after a successful
     * subscription support check, BILLING_NOT_AVAILABLE on a missing permission or any failure.
     */
    public enum IAP_Billing {
        BILLING_NOT_AVAILABLE,
        BILLING_RECURRING_SUBSCRIPTION,
    }

    public abstract void fallBacktoWebBilling();

    public abstract BillingProvider getBillingProvider() throws BillingError;

    public abstract void setSkuToPriceMap(Map<String, Price> skuPriceMap);

    public abstract Map<String, Price> getInternalSkuToWebPriceMap();

    public abstract Map<String, Price> getSkuToPriceMap();

    public abstract boolean isSkuPricesInitialized();

    public abstract boolean isWebSkuPricesInitialized();

    @Nullable
    public abstract String getSkuPrice(@Nullable String internalSKu);

    public abstract boolean manageLostGooglePlayTransaction(Context context, InAppBillingService service, BillingPreference pref, PurchaseCompletedCallback callback);

    public abstract boolean alreadyPurchasedToday(Context context);

    public abstract boolean isUserBilledViaGooglePlay(Context context, boolean callSuperOnly);

    public abstract boolean isBillingSupported(Context context);

    /**
     * return the specific billing provider product SKU based on the internal premium-level SKU name
     *
     * @param internalSku the internal SKU name
     */
    public abstract String getBillingProviderSku(String internalSku);

    /**
     * returns internal sku for given billing provider sku
     *
     * @param billingProviderSku The SKU string of the billing provider
     */
    public abstract String getInternalSku(String billingProviderSku);

    public abstract void clearInternalSkuToWebPriceExpiration();

    public abstract Map<String, String> fetchEvernoteSkuMapping();

    public abstract Map<String, Price> fetchGooglePlaySkuPrices(InAppBillingService service);

    /**
     * Get mapping SKU->price from Google Play
     */
    public abstract Single<Map<String, Price>> fetchGooglePlaySkuPrices();

    public abstract Single<Map<String, Price>> fetchWebSkuToPriceMap();

    public abstract void fetchSkuPrices(@Nullable CommerceService commerceService);


    public abstract boolean isGoogle(Context context);

    public abstract void resendGooglePurchaseData(Context context, PurchaseCompletedCallback callback);

    public abstract void checkForIncompleteGooglePurchase(Context context, PurchaseCompletedCallback callback);

    public abstract void processGooglePurchaseData(final Context context, String productId, String developerPayload, final String signedData, final PurchaseCompletedCallback callback);

    public abstract void updatePremiumSkuFromOverride();

    public abstract boolean isPremiumSkuOverridden();

    public abstract boolean isUserRecurringSubscription(Context context);

    public abstract boolean isTransactionInProgress(Context context);

    public abstract boolean isBillingProviderInitialized();

    public abstract void updateCommerceTracker(String category, String action, String label, String value);

    public abstract void updateCommerceTracker(String category, String itemId, String itemName, String itemCategory, String itemPrice);

    public abstract Intent generateTierUpgradeConfirmationIntent(Context context, ServiceLevel newServiceType, String internalSku, String fragmentTag);
    public abstract Intent generateTierUpgradeConfirmationIntent(Context context, String internalSku, String fragmentTag);

    public abstract Intent getTierConfirmationIntentForInternalSku(Context context, String internalSku, String tag);


    public abstract void printSkuMaps(String context);

    /**
     * Clears the web price expiration for every signed-in account, so each one's web SKU prices
     * are handled as expired.
     */
    public static void onBootstrap() {
        Log2.logIfDebug(LOGGER, "onBootstrap set web price expired");
        for (Account2 account : ServiceLocator.accountManager().getAllAccounts()) {
            account.getBillingUtil().clearInternalSkuToWebPriceExpiration();
        }
    }

    /**
     * A fragment is created and added only when none carries BILLING_FRAGMENT_TAG; if one already
     * exists this returns null rather than the existing fragment.
     */
    public static BillingFragmentInterface getBillingFragment(FragmentActivity activity, Account2 account, String source) {
        BillingFragmentInterface billingFragment = null;
        if (account == null) {
            LOGGER.warn("not logged in");
            return null;
        }
        if (activity.getSupportFragmentManager().findFragmentByTag(BILLING_FRAGMENT_TAG) == null) {
            billingFragment = BillingFragment.newInstance(account.getBillingUtil().getBillingProviderType(activity), account, source);
            if (billingFragment instanceof Fragment) {
                // commitAllowingStateLoss lets the add go through even after the activity's state
                // is saved, and executePendingTransactions attaches the fragment before it is
                // returned.
                activity.getSupportFragmentManager().beginTransaction().add((BillingFragment) billingFragment, BILLING_FRAGMENT_TAG).commitAllowingStateLoss();
                activity.getSupportFragmentManager().executePendingTransactions();
            }
        }
        return billingFragment;
    }

    /**
     * On a fresh start (savedInstanceState null) a new fragment is created and added; on
     * recreation the fragment restored under BILLING_FRAGMENT_TAG is reused.
     */
    public static BillingFragmentInterface getBillingFragment(BetterFragmentActivity activity, @Nullable Bundle savedInstanceState, Account2 account, String source) {
        if (account == null) {
            LOGGER.warn("not logged in");
            return null;
        }

        BillingFragmentInterface billingFragment;
        if (savedInstanceState == null) {
            billingFragment = BillingFragment.newInstance(account.getBillingUtil().getBillingProviderType(activity), account, source);
            if (billingFragment instanceof BillingFragment) {
                activity.getSupportFragmentManager().beginTransaction().add((BillingFragment) billingFragment, BILLING_FRAGMENT_TAG).commitAllowingStateLoss();
                activity.getSupportFragmentManager().executePendingTransactions();
            }
        } else {
            Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(BILLING_FRAGMENT_TAG);
            if (fragment instanceof BillingFragment) {
                billingFragment = (BillingFragment) fragment;
            } else {
                // Fallback when state was saved but no BillingFragment is found under the tag: a
                // new instance is returned without being added to the fragment manager.
                billingFragment = BillingFragment.newInstance(account.getBillingUtil().getBillingProviderType(activity), account, source);
            }
        }
        return billingFragment;
    }

    /**
     * EXTRA_ONE_YEAR wins when both flags are set, giving "premium-1year"; only one month gives
     * "premium-1mon"; null extras or neither flag gives null.
     */
    private static String getWebBillingItemCode(Bundle extras) {
        String result = null;
        if (extras != null) {
            boolean oneYear = extras.getBoolean(EXTRA_ONE_YEAR, false);
            boolean oneMonth = false;
            if (!oneYear) {
                oneMonth = extras.getBoolean(EXTRA_ONE_MONTH, false);
            }

            //  This indicates the item code we're using from our web-sponsored billing (WSB) system
            if (oneYear) {
                result = getWebBillingItemCode("premium_1year");
            } else if (oneMonth) {
                result = getWebBillingItemCode("premium_1mon");
            }
        }
        return result;
    }


    public static final String BILLING_PROVIDER_INITIALIZED = "BILLING_PROVIDER_INITIALIZED";
    public static final String BILLING_FRAGMENT_TAG = "BILLING_FRAGMENT_TAG";

    /**
     * Synchronized so concurrent callers do not interleave bind requests. The bind is
     * asynchronous, so the billing type is only settled later by the connection's worker thread.
     */
    public static synchronized void initializeGoogleIAPBilling(Context context) {
        try {
            // 0 is PackageManager.PERMISSION_GRANTED; the test preference allows binding even
            // without the billing permission.
            if (context.checkCallingOrSelfPermission("com.android.vending.BILLING") == 0 ||
                    PrefKeys.TestPrefKeys.useFakeGoogleBilling.getValue()) {
                LOGGER.debug("checking if billing supported");
                ServiceLocator.serviceBinder().bindService(context,
                        newIABServiceIntent(),
                        buildGoogleIAPConnectionForAppInit(),
                        Context.BIND_AUTO_CREATE);
            } else {
                sIapBillingType = IAP_Billing.BILLING_NOT_AVAILABLE;
                LOGGER.warn("initializeGoogleIAPBilling: billing permission not available");
            }
        } catch (Throwable e) {
            // Any failure while requesting the bind, including a security exception from
            // bindService, leaves billing marked unavailable.
            sIapBillingType = IAP_Billing.BILLING_NOT_AVAILABLE;
            LOGGER.error("initializeGoogleIAPBilling", e);
        }

    }

    /**
     * Null product IDs give false; otherwise this is plain membership in
     * InternalSKUs.PREMIUM_SKUS.
     */
    public static boolean isPremiumSku(String productId) {
        if (productId != null) {
            if (CollectionUtils.containsObject(productId, InternalSKUs.PREMIUM_SKUS)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isPlusSku(String productId) {
        if (productId != null) {
            if (CollectionUtils.containsObject(productId, InternalSKUs.PLUS_SKUS)) {
                return true;
            }
        }
        return false;
    }

    public static IAP_Billing getIAPBillingType() {
        return sIapBillingType;
    }

    /**
     * Unbinds only the connection stored in sServiceConn and clears that field; errors from
     * unbindService are logged and swallowed.
     */
    static void unbindFromGoogleBillingService(Context context) {
        try {
            if (sServiceConn == null) {
                LOGGER.info("Tried to unbind but service connection is null");
            } else {
                context.unbindService(sServiceConn);
                sServiceConn = null;
            }
        } catch (Exception e) {
            LOGGER.error("Billing:", e);
        }
    }


    /**
     * Returns prices keyed by provider SKU. RemoteException from the service call and
     * JSONException from parsing a details entry reach the caller.
     */
    static Map<String, Price> getProviderSkuToPriceMap(
            Context context,
            InAppBillingService bService,
            String itemType,
            Collection<String> skus)
            throws RemoteException, JSONException {

        // The service takes the requested SKUs as an ArrayList under ITEM_ID_LIST, so the
        // collection is copied into one.
        Bundle querySkus = new Bundle();
        ArrayList<String> skuList = new ArrayList<String>();
        skuList.addAll(skus);
        querySkus.putStringArrayList("ITEM_ID_LIST", skuList);

        Bundle skuDetails = bService.getSkuDetails(
                getPlayStoreApiVersion(),
                context.getPackageName(),
                itemType,
                querySkus);
        int response = skuDetails.getInt("RESPONSE_CODE");
        Map<String, Price> skuPrices = new HashMap<String, Price>();
        // A non-OK response code is logged with its name from sIAB3ErrorCodes and leaves the map
        // empty rather than throwing.
        if (response == Consts.ResponseCode.RESULT_OK.ordinal()) {
            ArrayList<String> list = skuDetails.getStringArrayList("DETAILS_LIST");
            Iterator<String> jsonListIter = list.iterator();
            while (jsonListIter.hasNext()) {
                String jsonString = jsonListIter.next();
                GooglePrice price = new GooglePrice(jsonString);
                // Keyed by the product SKU parsed from each JSON entry, so a repeated SKU keeps
                // only its last entry.
                skuPrices.put(price.getProductSku(), price);
            }
            internalLogPricingInfo(skuPrices, "BillingUtil/getProviderSkuToPriceMap");
        } else {
            LOGGER.warn("getProviderSkuToPriceMap - responseCode = " + response + " " + BillingUtil.getIAB3ErrorCode(response));
        }

        return skuPrices;
    }

    public static void startActivityOnBusinessSetupSuccess(Activity activity) {
        ActivityIntentBuilder.of(CeNavigation.CameraActivityResolver.resolveActivityClass())
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .start(activity);
    }

    /**
     * The explicit package ties the bind to the Play Store's billing service.
     */
    public static Intent newIABServiceIntent() {
        Intent intent = new Intent(IAP3_BIND_STR);
        intent.setPackage(IAP3_SERVICE_PACKAGE_NAME);
        return intent;
    }

    /**
     * Get the SKU associated with a Google transaction from its signed purchase data
     * ie: for premium_1mon, a map with productId=premium_1mon
     *
     * @param signedData - JSON string of purchased item data - a map with key,value pairs "key":"value"
     * @return sku associated with this transaction
     */
    public static String getProviderSkuFromSignedData(String signedData) {
        // Extracts productId with the plain string scan in getValueForKey, so for signed data
        // {"productId":"premium_1mon"} the result is "premium_1mon", and it is null if the key is
        // absent.
        String sku = getValueForKey(signedData, PRODUCT_ID);
        LOGGER.debug("Got sku from signedData sku : " + sku);
        return sku;
    }

    /**
     * From a JSON formatted string, finds the value of the corresponding key, note this function will not
     * work if the value contains a double quote
     *
     * @param jsonString - string of format {"key":"value"...}
     * @param key        - key to search for
     * @return value for key, or null if null value is passed in for jsonString or if the key was not found
     */
    public static String getValueForKey(String jsonString, String key) {
        String value = null;
        if (jsonString != null) {
            // For {"productId":"premium_1mon"} and key productId: the key starts at 2, so the
            // value starts at 2 + 9 + 3 = 14; the next quote is at 26, giving substring(14, 26) =
            // "premium_1mon".
            int keyIndex = jsonString.indexOf(key);
            if (keyIndex >= 0) {
                int valStrStart = keyIndex + key.length() + 3; // skip "%s":" to get to the start of the value string
                int valStrEnd = jsonString.indexOf("\"", valStrStart);
                // indexOf gives -1 when no closing quote follows, which leaves the value null.
                if (valStrEnd > 0) {
                    value = jsonString.substring(valStrStart, valStrEnd);
                }
            }
        }
        return value;
    }


    /**
     * Prices are written to the log only in internal builds; other builds log one line saying
     * logging is skipped.
     */
    public static void internalLogPricingInfo(Map<String, Price> skuToPriceMap, String methodName) {
        if (ServiceLocator.features().isInternalBuild()) {
            LOGGER.info("internalLogPricingInfo - called from " + methodName);

            if (skuToPriceMap == null) {
                LOGGER.info("internalLogPricingInfo - skuToPriceMap is null; aborting");
                return;
            }

            if (skuToPriceMap.isEmpty()) {
                LOGGER.info("internalLogPricingInfo - skuToPriceMap is null; aborting");
                return;
            }

            Set<Entry<String, Price>> entries = skuToPriceMap.entrySet();
            Iterator<Entry<String, Price>> iterator = entries.iterator();
            Entry<String, Price> entry;
            while (iterator.hasNext()) {
                entry = iterator.next();
                Price price = entry.getValue();
                LOGGER.debug("internalLogPricingInfo - sku = " + price.getProductSku() +
                        "; currencyCode = " + price.getCurrencyCode() +
                        "; price = " + price.getPriceString());
            }
        } else {
            LOGGER.debug("Non-internal build so skipping logging");
        }
    }

    /**
     * Runs the client against the billing service, binding to it first if needed.
     * When requireBackgroundThread is set and we are on the main thread, the client runs on a new thread.
     */
    public static boolean invokeService(final Context context, final boolean requireBackgroundThread,
            final boolean unbindWhenDone, final BillingServiceClient client) throws Exception {
        if (sService == null) {
            // Reached only when no service is held: the client waits for the bind callback, and a
            // false result from bindService becomes an exception.
            if (!ServiceLocator.serviceBinder().bindService(context, newIABServiceIntent(), new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder binder) {
                    sServiceConn = this;
                    // Decided inside the callback, where the current thread is checked;
                    // ServiceConnection callbacks arrive on the main thread.
                    boolean runInBackground = requireBackgroundThread && AppHelper.isOnMainThread();
                    try {
                        // Stored in sService as well, so later calls reuse this binding without
                        // binding again.
                        InAppBillingService service = sService = ServiceLocator.googleInAppBillingService(binder);
                        if (runInBackground) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    client.invoke(sService);
                                }
                            }).start();
                        } else {
                            client.invoke(service);
                        }
                    } finally {
                        // When the client was moved to a background thread, the unbind is skipped
                        // so the service stays bound while that thread uses it.
                        if (unbindWhenDone && !runInBackground) {
                            try {
                                context.unbindService(sServiceConn);
                            } catch (Exception e) {
                                //  do nothing
                            }
                        }
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    sService = null;
                }
            }, Context.BIND_AUTO_CREATE)) {
                throw new Exception("GOOGLE_BILLING_SERVICE_CANNOT_BIND");
            }
        } else if (requireBackgroundThread && AppHelper.isOnMainThread()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    client.invoke(sService);
                }
            }).start();
        } else {
            client.invoke(sService);
        }
        // True means the client was run or the bind was requested, not that the client has
        // finished.
        return true;
    }

    /**
     * Web item codes use hyphens where internal SKUs use underscores: "premium_1mon" becomes
     * "premium-1mon"; null passes through.
     */
    public static String getWebBillingItemCode(String itemCode) {
        if (itemCode == null) {
            return itemCode;
        }
        return StringUtils.replaceAll(itemCode, "_", "-");
    }

    /**
     * Inverse of getWebBillingItemCode: "plus-1year" becomes "plus_1year"; null passes through.
     */
    public static String getInternalSkuFromWebBillingItemCode(String itemCode) {
        if (itemCode == null) {
            return itemCode;
        }
        return StringUtils.replaceAll(itemCode, "-", "_");
    }

    /**
     * return the JSON mapping of internal skus to the Google test skus ending with the given type
     */
    public static String getPremiumTestSkuJson(String testSkuType) {
        // The suffix is appended to each of the four test SKUs; for example "_x" maps plus_1mon to
        // "plus_1mon_android_1605_x".
        return "{\"plus_1mon\":\"plus_1mon_android_1605" + testSkuType +
                "\",\"plus_1year\":\"plus_1year_android_1605" + testSkuType +
                "\",\"premium_1mon\":\"premium_1mon_android_1605" + testSkuType +
                "\",\"premium_1year\":\"premium_1year_android_1605" + testSkuType + "\"}";
    }

    /**
     * Not JSON despite the name: returns one SKU string with the suffix appended.
     */
    public static String getTSPTestSkuJson(String testSkuType) {
        return "biz_tsp_one_3mon_2015_android" + testSkuType;
    }

    public static int getPlayStoreApiVersion() {
        return sGooglePlayApiVersion;
    }

    /**
     * @return the sku read from the testsku file, else null
     */
    public static String getTestSkuFromFile() {
        return sTestSku;
    }

    public static String getTestSkuFromPrefs() {
        return PrefKeys.TestPrefKeys.useTestSkuForGooglePlay.getValue() ? "android.test.purchased" : null;
    }

    /**
     * Codes outside 0 to 8, negative ones included, hit the caught array index exception and give
     * an empty string.
     */
    public static String getIAB3ErrorCode(int errorCode) {
        try {
            return sIAB3ErrorCodes[errorCode];
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * True only for the four reserved Google Play static test product IDs.
     */
    public static boolean isGooglePlayTestingSku(String sku) {
        return ("android.test.purchased".equals(sku) ||
                "android.test.canceled".equals(sku) ||
                "android.test.refunded".equals(sku) ||
                "android.test.item_unavailable".equals(sku));
    }

    /*
     * The app counts as the Amazon flavour only when an Amazon app store app is installed on the device
     * and the reg code is "amazon".
     */
    public static boolean isAmazon() {
        Context context = Evernote.getAppContext();
        boolean amazonAppStoreInstalled = false;
        List<String> amazonAppStorePackageIds = new ArrayList<String>(Arrays.asList(
                "com.amazon.venezia", //amazon app store app
                "com.amazon.mShop.android" //new amazon app store app
        ));

        // Stops at the first installed store package found; either one is enough.
        for (String packageId : amazonAppStorePackageIds) {
            if (AppInstaller.isPackageInstalled(context, packageId)) {
                LOGGER.debug("isAmazon - app store found with packageId = " + packageId);
                amazonAppStoreInstalled = true;
                break;
            }
        }

        String amazon = "amazon";
        // The reg code compared here is ServiceUrls.serviceHost, which must equal "amazon"
        // exactly.
        String regCode = ServiceUrls.serviceHost;
        boolean regCodeMatches = amazon.equals(regCode);
        LOGGER.debug("isAmazon - amazonAppStoreInstalled = " + amazonAppStoreInstalled +
                "; regCodeMatches = " + regCodeMatches +
                "; regCode = " + regCode);
        return amazonAppStoreInstalled && regCodeMatches;
    }
}
