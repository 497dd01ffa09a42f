/*
 * Runs subscription purchases through the Google Play in-app billing service from a billing
 * fragment. When the billing service connects, a background thread first tries to recover a
 * purchase left pending in the billing preferences. It then fetches Play prices and posts them to
 * the price subject through mHandler, falling back to web billing if prices are still missing.
 * purchaseItem turns the internal sku into a provider sku, and GetPendingPurchaseTask asks the
 * purchase server for a transaction id, then launches the Play buy intent with a payload of sku,
 * transaction id and account type. onActivityResult takes the Play result under request code 1002,
 * records it in the billing preferences and hands the signed data to the billing util on a worker
 * thread; the completion callback then finishes the activity. Failures map to dialog ids that
 * buildDialog turns into alerts, and most of those alerts close the activity when dismissed.
 */
package com.evernote.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.Window;

import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.R;
import com.evernote.billing.prices.Price;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.SyncService;
import com.evernote.client.gtm.tests.PremiumEducationPostConversionTest;
import com.evernote.ui.WebActivity;
import com.evernote.ui.helper.AppHelper;
import com.evernote.util.ServiceLocator;
import com.evernote.util.SystemUtils;
import com.evernote.util.ToastUtils;

import java.util.Map;
import java.util.Random;

import logging2.TagLogger;
import vending.InAppBillingService;

/**
 * A google specific billing fragment. Connects to IAB service of Google Play.
 */
public class GoogleBillingFragment extends BillingFragment {
    protected static final TagLogger LOGGER = TagLogger.forClass(GoogleBillingFragment.class);
    private static final String GOOGLE_BILLING_BEHAVIOR_RELAY = "GOOGLE_BILLING_BEHAVIOR_RELAY";
    /**
     * Indexed by IAB v3 response code, so the name for code n sits at position n. Entry 2 only
     * holds its position so that later names line up with codes 3 to 8.
     */
    private static final String[] sIAB3ErrorCodes = {
            "BILLING_RESPONSE_RESULT_OK",
            "BILLING_RESPONSE_RESULT_USER_CANCELED",
            "PLACE_HOLDER",
            "BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE",
            "BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE",
            "BILLING_RESPONSE_RESULT_DEVELOPER_ERROR",
            "BILLING_RESPONSE_RESULT_ERROR",
            "BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED",
            "BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED",
    };
    /**
     * Key read from the getBuyIntent bundle and also from the purchase result intent in
     * onActivityResult.
     */
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected. While null, purchaseItem
     * refuses with dialog 4427 and onDestroy skips unbinding.
     */
    protected InAppBillingService mBillingService;
    /**
     * Provider sku of the purchase in progress. purchaseItem overwrites it, the buy payload embeds
     * it, and onActivityResult rebuilds it from the signed data if it is null.
     */
    protected String mSku;
    /**
     * Pending transaction id from the server. It is stored just before the buy intent is requested
     * and later passed to onGooglePurchaseSuccessResponse.
     */
    protected String mTxnId;
    /**
     * Extra text that dialog 4432 appends in brackets. Building that dialog clears it.
     */
    protected String mLastErrorString;
    /**
     * Read only in recurring-subscription mode. When non-null, prices are not fetched on connect,
     * and a Play testing sku makes GetPendingPurchaseTask skip the server.
     */
    protected String mTestSku;
    /**
     * Store-connection spinner, kept apart from mProgressDialog, which backs dialog 4426.
     */
    private ProgressDialog mSpinner;
    private ProgressDialog mProgressDialog;

    /**
     * Looks up by array index. Any code outside 0 to 8, such as -1 or 9, throws an index
     * exception; the catch turns it into an empty string, so the log lines that call this still
     * print.
     */
    public static String getIAB3ErrorCode(int code) {
        try {
            return sIAB3ErrorCodes[code];
        } catch (Exception e) {
            return "";
        }
    }

    private ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the reference makes purchaseItem show dialog 4427 instead of calling a dead
            // binder.
            mBillingService = null;
            LOGGER.debug("Billing: unbound from IAB");
            // Spinner work is posted to mHandler so it runs in order with the other UI posts from
            // this class.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (isAttachedToActivity()) {
                            return;
                        }
                        dismissConnectGooglePlaySpinner();
                    } catch (Exception e) {
                        // ignore
                    }
                }
            });
        }

        @Override
        public void onServiceConnected(final ComponentName name, final IBinder service) {
            LOGGER.debug("Billing activity: bound to IAB");
            // Wraps the raw binder in the billing interface that the billing util calls take.
            mBillingService = ServiceLocator.googleInAppBillingService(service);
            try {
                // Play calls and preference reads run on a new thread, and every UI effect is
                // posted back through mHandler. Each post checks isAttachedToActivity, because the
                // fragment may be gone by then.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            final Context ctx = Evernote.getAppContext();
                            final BillingPreference billingPref = getAccount().getBillingUtil().getBillingPref();
                            // When a purchase is still marked as waiting for Google's response,
                            // manageLostGooglePlayTransaction searches Google Play for it. It gets
                            // the same completion callback as a normal purchase, so a found
                            // purchase ends the same way.
                            if (billingPref.isPurchasePendingGoogleResponse()) {
                                String txnPendingSku = billingPref.getLastPurchaseRequestSku();
                                LOGGER.info("Billing we have a pending sku = " + txnPendingSku);
                                if (getAccount().getBillingUtil().manageLostGooglePlayTransaction(ctx, mBillingService, billingPref, getPurchaseCompletedCallback())) {
                                    LOGGER.info("Billing transaction was found in google play for sku = " + txnPendingSku);
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (!isAttachedToActivity()) {
                                                return;
                                            }
                                            // Dialog 4434 reports the recovered purchase. It has
                                            // no icon because createDialog gets -1.
                                            betterShowDialog(4434);
                                        }
                                    });
                                    // Skips the price fetch. The finally block below still runs,
                                    // so the spinner is still dismissed.
                                    return;
                                } else {
                                    LOGGER.info("Billing transaction was NOT found in google play for sku = " + txnPendingSku);
                                }
                            } else {
                                LOGGER.info("Billing we have NO pending sku");
                            }

                            // False whenever a test sku was loaded, so test runs go straight to
                            // the finally block.
                            if (fetchGooglePricesOnCreate()) {
                                final Map<String, Price> prices = getAccount().getBillingUtil().fetchGooglePlaySkuPrices(mBillingService);
                                // An empty map counts as failure: nothing is posted, and the
                                // finally block decides whether to fall back to the web.
                                if (prices.isEmpty()) {
                                    LOGGER.error("Google Play failed to give us the prices.");

                                    if (ServiceLocator.features().isCiBuild()) {
                                        ToastUtils.showLongText("(CI build message only!) Google Play failed to give us the prices. Default to web billing!");
                                    }
                                } else {
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (!isAttachedToActivity()) {
                                                LOGGER.debug("Billing activity finished, no need to display price");
                                                return;
                                            } else {
                                                LOGGER.debug("Billing activity finished, display price");
                                                // Pushes the map cached in the billing util rather
                                                // than the local prices variable, so subscribers see
                                                // whatever the util stored.
                                                Map<String, Price> skuPrices = getAccount().getBillingUtil().getSkuToPriceMap();
                                                getPriceSubject().accept(skuPrices);
                                                return;
                                            }
                                        }
                                    });
                                }
                            }
                        } catch (Exception e) {
                            LOGGER.error("getSkuPrice", e);
                        } finally {
                            // Runs after recovery, after a price fetch or after an exception, so
                            // the spinner is always handled on the main thread.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (!isAttachedToActivity()) {
                                            return;
                                        }
                                        dismissConnectGooglePlaySpinner();
                                        if (fetchGooglePricesOnCreate()) {
                                            // If prices are still not initialized, a reachable
                                            // network means Play itself failed. The user is then
                                            // sent to the web upgrade page with the same offer
                                            // code and this activity closes. With no network, only
                                            // a log line is written and the user stays.
                                            if (!getAccount().getBillingUtil().isSkuPricesInitialized()) {
                                                if (AppHelper.isNetworkUnreachable(Evernote.getAppContext())) {
                                                    LOGGER.error("getSkuPrice: cannot complete fetch prices, network unreachable");
                                                } else {
                                                    startActivity(WebActivity.createUpgradeIntentWithItem(getAccount(), mActivity, mOfferCode));
                                                    mActivity.finish();
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                        LOGGER.error("failure while handling finally block", e);
                                    }
                                }
                            });
                        }
                    }
                }).start();
            } catch (Exception e) {
                // Reached only if the thread cannot be started. Then no recovery or price fetch
                // happens, and the spinner is just dismissed.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (!isAttachedToActivity()) {
                                return;
                            }
                            dismissConnectGooglePlaySpinner();
                        } catch (Exception ex) {
                            // ignore
                        }
                    }
                });
                LOGGER.error("OnServiceConnected", e);
            }
        }
    };

    /**
     * Called by the billing util once the server has processed the purchase data. It is used for
     * fresh purchases, recovered purchases and resent purchases alike.
     */
    private PurchaseCompletedCallback mPurchaseCompletedCallback = new PurchaseCompletedCallback() {
        @Override
        public void onPurchaseCompleted(Context context, AppAccountInfo account, Consts.PurchaseState purchaseState,
                                        String sku, long purchaseTime, String purchaseToken, String responseCode) {
            // A null code gives no result to act on, so the activity is left open.
            if (responseCode == null) {
                LOGGER.info("onPurchaseStateChange - responseCode is null; aborting!");
                return;
            }

            LOGGER.info("onPurchaseStateChange - responseCode is = " + responseCode);
            if (ENPurchaseServiceClient.isSuccessfulResponseCode(responseCode)) {
                // Of the responses counted as successful, only SUCCESS and ALREADY_PREMIUM close
                // the activity. Any other successful code does nothing here.
                if (responseCode.equals("SUCCESS")
                        || responseCode.equals("ALREADY_PREMIUM")) {
                    LOGGER.info("onPurchaseStateChange - sucess");
                    // The confirmation screen is skipped only when the premium-education test is
                    // on and the app is still initializing. With the test on and initialization
                    // over, or with the test off, the screen is shown. The activity finishes in
                    // every case.
                    if (!PremiumEducationPostConversionTest.showPremiumEducation() || !Evernote.isInitializing()) {
                        Intent intent = getAccount().getBillingUtil().generateTierUpgradeConfirmationIntent(
                                mActivity,
                                sku,
                                mOfferCode);

                        mActivity.startActivity(intent);
                    }
                    mActivity.finish();
                }
            } else {
                LOGGER.info("onPurchaseStateChange - failure");
                mActivity.finish();
            }
        }

        @Override
        public void onENPurchaseServiceException(AppAccountInfo appAccountInfo, ENPurchaseServiceException e) {
            // Server-side failures take the same dialog mapping as failures from
            // GetPendingPurchaseTask.
            handleENPurchaseServiceException(e);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LOGGER.debug("onCreate()");
        super.onCreate(savedInstanceState);

        // Only recurring-subscription mode loads a test sku, so other modes always fetch prices on
        // connect.
        if (BillingUtil.getIAPBillingType() == BillingUtil.IAP_Billing.BILLING_RECURRING_SUBSCRIPTION) {
            mTestSku = BillingUtil.getTestSkuFromPrefs();
        }

        LOGGER.debug("binding to InAppBillingService");
        Evernote.getAppContext();
        LOGGER.debug("binding to InAppBillingService - done");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // One catch covers both unbinding and spinner dismissal, so a failing unbind also skips
        // the dismiss.
        try {
            if (mBillingService != null) {
                Evernote.getAppContext().unbindService(mServiceConn);
            }
            if (mSpinner != null) {
                mSpinner.dismiss();
            }
        } catch (Exception e) {
            LOGGER.error("", e);
        }
    }

    @Override
    public void onStart() {
        LOGGER.debug("onStart()");
        super.onStart();
        // finish only schedules the close, so checkBilling still runs. Its own catch absorbs
        // failures caused by missing account info.
        if (getAccount().getAccountInfo() == null) {
            mActivity.finish();
        }

        checkBilling();
    }

    /**
     * Subclasses may supply another callback. Recovery, resend and normal processing all fetch it
     * through here.
     */
    protected PurchaseCompletedCallback getPurchaseCompletedCallback() {
        return mPurchaseCompletedCallback;
    }

    @Nullable
    protected String getSkuPrice() {
        // mSku holds the provider form, so it is mapped back to the internal sku before the price
        // lookup. The result is null when no price is known.
        return getAccount().getBillingUtil().getSkuPrice(getAccount().getBillingUtil().getInternalSku(mSku));
    }

    private void checkBilling() {
        try {
            // If we have a pending purchase, resend it and show the pending dialog:
            final boolean isTransactionInProgress = getAccount().getBillingUtil().isTransactionInProgress(Evernote.getAppContext());

            // A transaction in progress has its stored purchase data resent to the server, and
            // dialog 4429 is shown while that runs.
            if (isTransactionInProgress) {
                LOGGER.debug("checkBilling() billing pending");
                getAccount().getBillingUtil().resendGooglePurchaseData(mActivity, getPurchaseCompletedCallback());
                betterShowDialog(4429);
            } else if (getAccount().getAccountInfo().isTeamStarterPackSetupPending()) {
                LOGGER.debug("checkBilling() TSP setup pending, user backed out of setup page");
                betterShowDialog(4437);
                if (getAccount().getAccountInfo().isTeamStarterPackSetupIncomplete()) {
                    SyncService.requestSync(Evernote.getAppContext(), new SyncService.SyncOptions(true, SyncService.SyncReason.BY_APP_IMP),
                            "business setup started but incomplete");
                }
            }
        } catch (Exception e) {
            LOGGER.error("checkBilling", e);
        }
    }

    /**
     * Maps an internal sku to the Play product id. Subclasses override it for other catalogs.
     */
    protected String getProviderSku(String sku) {
        return getAccount().getBillingUtil().getBillingProviderSku(sku);
    }

    /**
     * Saved with the purchase request through onGooglePurchaseRequested.
     */
    protected boolean isSkuConsumable() {
        return false;
    }

    protected void handleENPurchaseServiceException(ENPurchaseServiceException e) {
        // Does nothing for a null exception or a detached fragment.
        if (e != null && isAttachedToActivity()) {
            LOGGER.error("handleENPurchaseServiceException errorCode = " + e.getErrorCode(), e);
            switch (e.getErrorCode()) {
                case ALREADY_PREMIUM:
                    betterShowDialog(4430);
                    // ALREADY_PREMIUM and PREMIUM_PENDING return before reportException. The other
                    // cases break, so they are reported.
                    return;
                case PREMIUM_PENDING:
                    betterShowDialog(4431);
                    return;
                case INVALID_RECEIPT:
                    betterShowDialog(4429);
                    break;
                case SYSTEM_ERROR:
                    betterShowDialog(4436);
                    break;
                default:
                    // The error code's name becomes the bracketed detail of dialog 4432.
                    mLastErrorString = e.getErrorCode().toString();
                    betterShowDialog(4432);
                    break;
            }
            SystemUtils.reportException(e);
        }
    }

    @Override
    public void purchaseItem(String sku, Activity activity) {
        LOGGER.debug("purchaseItem - called with internalSku = " + sku);

        // The network is checked before the service, so an offline user sees 4433 even when Play
        // is also unbound.
        if (AppHelper.isNetworkUnreachable(Evernote.getAppContext())) {
            LOGGER.error("Billing: cannot complete purchase, network unreachable");
            betterShowDialog(4433);
            return;
        }

        if (mBillingService == null) {
            LOGGER.error("Billing: cannot complete purchase, cannot connect to google play");
            betterShowDialog(4427);
            return;
        }

        // Each call replaces the provider sku used by the task and by onActivityResult.
        mSku = getProviderSku(sku);
        LOGGER.debug("purchaseItem - providerSku (mSku) = " + mSku);

        // Debug-only logging of how the provider sku maps back to plan type. It has no effect on
        // the purchase.
        if (BillingFragment.DEBUG) {
            final String internalSkuFromProviderSku = getAccount().getBillingUtil().getInternalSku(mSku);
            LOGGER.debug("purchaseItem - internalSkuFromProviderSku = " + internalSkuFromProviderSku);
            if (BillingUtil.isPremiumSku(internalSkuFromProviderSku)) {
                LOGGER.debug("purchaseItem - internalSkuFromProviderSku returned true for isPremiumSku");
            } else if (BillingUtil.isPlusSku(internalSkuFromProviderSku)) {
                LOGGER.debug("purchaseItem - internalSkuFromProviderSku returned true for isPlusSku");
            } else {
                LOGGER.debug("purchaseItem - internalSkuFromProviderSku did not match as Plus or Premium!");
            }
        }

        if (ServiceLocator.features().isCiBuild() && getAccount().getBillingUtil().isPremiumSkuOverridden()) {
            ToastUtils.showLongText(mSku);
        }

        // onPreExecute shows progress, doInBackground fetches the transaction id off the main
        // thread, and onPostExecute launches the buy intent.
        GetPendingPurchaseTask task = new GetPendingPurchaseTask();
        task.execute(new String[]{mSku});
    }

    protected String getSkuType() {
        // "subs" is the Play sku type for subscriptions. It is passed to getBuyIntent and may be
        // overridden for other item types.
        return "subs";
    }

    /*
     * Show and dismiss alerts:
     */

    @Override
    public int getDialogId() {
        return 4425;
    }

    @Override
    public Dialog buildDialog(int id) {
        switch (id) {
            case 4426: // progress while talking to Google Play
                // Cancelable, but cancelling only closes the progress dialog and leaves the
                // activity open.
                mProgressDialog = new ProgressDialog(mActivity);
                mProgressDialog.setMessage(mActivity.getString(R.string.signing_in_progress));
                mProgressDialog.setIndeterminate(true);
                mProgressDialog.setCancelable(true);
                return mProgressDialog;

            case 4429: // billing pending
                return createErrorDialog(R.string.billing_incomplete_title, R.string.billing_incomplete_msg, null);

            case 4430: // already premium
                return createErrorDialog(R.string.already_premium_title, R.string.already_premium_text, null);

            case 4431: // premium pending
                return createErrorDialog(R.string.billing_incomplete_title, R.string.billing_incomplete_msg, null);

            case 4432: { // purchase failed, shows the last error text
                AlertDialog dialog = createErrorDialog(R.string.purchase_failed_title, R.string.purchase_failed_text, mLastErrorString);
                // Cleared once it is used, so a later 4432 with no new error does not repeat old
                // text.
                mLastErrorString = null;
                return dialog;
            }

            case 4433: // network unreachable
                return createErrorDialog(R.string.purchase_failed_title, R.string.error_network_unavailable, null);

            case 4427: // cannot connect to Google Play
                return createMarketDialog(R.string.market_unavailable_title, R.string.market_unavailable_message);
            case 4434: // purchase recovered from Google Play
                return createDialog(-1, R.string.purchase_recovered_title, R.string.purchase_recovered_message, null);
            // 4437 offers to resume Team Starter Pack setup, and 4436 offers web billing.
            case 4437:
                return createPendingTeamStarterPackSetupDialog();
            case 4436:
                return createWebBillingDialog();

            default:
                return super.buildDialog(id);
        }
    }

    /**
     * Not cancelable, so the only way out is OK, which closes the activity.
     */
    private Dialog createMarketDialog(int titleId, int messageId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(titleId)
                .setIcon(android.R.drawable.stat_sys_warning)
                .setMessage(messageId)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        mActivity.finish();
                    }
                });
        return builder.create();
    }

    private AlertDialog createErrorDialog(int titleId, int messageId, String debugMessage) {
        return createDialog(
                android.R.drawable.stat_sys_warning,
                titleId,
                messageId,
                debugMessage);
    }

    private AlertDialog createDialog(int resIdIcon, int titleId, int messageId, String debugMessage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        // A negative id, such as the -1 that 4434 passes, leaves the dialog without an icon.
        if (resIdIcon >= 0) {
            builder.setIcon(resIdIcon);
        }
        String msgError = mActivity.getString(messageId);
        // The debug text is appended to the message, giving for example "<message> [ code =
        // BILLING_RESPONSE_RESULT_ERROR ]".
        if (debugMessage != null) {
            msgError += " [ " + debugMessage + " ]";
        }
        // Both cancelling and pressing OK finish the activity, so every dialog built here ends the
        // billing screen.
        builder.setTitle(titleId)
                .setMessage(msgError)
                .setCancelable(true)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        mActivity.finish();
                    }
                })
                .setNegativeButton(R.string.common_ok_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        mActivity.finish();
                    }
                });
        return builder.create();
    }

    static GoogleBillingFragment newInstance() {
        return new GoogleBillingFragment();
    }

    @Override
    protected String getFragmentName() {
        return "GoogleBillingFragment";
    }

    @Override
    String getRxCacheKey() {
        // Cache key that this fragment returns for its relay.
        return GOOGLE_BILLING_BEHAVIOR_RELAY;
    }

    protected class GetPendingPurchaseTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            // The dialog is posted rather than shown directly, and it is skipped if the fragment
            // has left its activity.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!isAttachedToActivity()) {
                        return;
                    }
                    betterShowDialog(4426);
                }
            });
        }

        @Override
        protected String doInBackground(String... sku) {
            // Starts as the provider sku and is replaced by the transaction id, which the task
            // returns.
            String returnedSku = sku[0];
            try {
                // A Play testing sku gets a random long as its decimal string, which may be
                // negative, in place of a server transaction id.
                if (mTestSku != null && BillingUtil.isGooglePlayTestingSku(mTestSku)) {
                    // Simulate server returning test txnID while testing IAB
                    returnedSku = "" + new Random().nextLong();
                } else {
                    // Get txn pending id from Evernote server
                    returnedSku = ServiceLocator.purchaseClient().invokeGetPendingPurchase(
                            Evernote.getAppContext(),
                            getAccount().getAccountInfo(),
                            returnedSku);
                }
            } catch (final ENPurchaseServiceException e) {
                // The exception is handled on the main thread. Returning null also makes
                // onPostExecute show dialog 4436, so two dialogs may be shown.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        handleENPurchaseServiceException(e);
                    }
                });
                return null;
            }

            return returnedSku;
        }

        @Override
        protected void onPostExecute(String txnID) {
            if (!isAttachedToActivity()) {
                return;
            }
            // A null or empty id cannot be put in the payload, so web billing is offered.
            if (TextUtils.isEmpty(txnID)) {
                betterRemoveDialog(4426);
                betterShowDialog(4436);
                LOGGER.error("Billing:onPostExecute showing web billing could not get txnid from server");
                return;
            }

            try {
                //get Play store api version
                int apiVersion = BillingUtil.getPlayStoreApiVersion();

                //get uid
                int uid;
                try {
                    // The account type becomes the third field of the payload.
                    uid = getAccount().getAccountInfo().getAccountType();
                } catch (Exception e) {
                    mLastErrorString = e.toString();
                    betterRemoveDialog(4426);
                    betterShowDialog(4432);
                    LOGGER.error("Billing:onPostExecute Unable to get userId", e);
                    return;
                }

                // Comma-joined payload: provider sku "s", transaction "123" and account type 1
                // give "s,123,1".
                String payload = mSku + "," + txnID + "," + uid;
                // Kept for onActivityResult, which records it with the signed purchase data.
                mTxnId = txnID;

                LOGGER.debug("Billing: calling getBuyIntent sku = " + mSku + " skuType=" + getSkuType() + " apiVersion = " + apiVersion + " payload = " + payload);
                Bundle buyIntentBundle = mBillingService.getBuyIntent(
                        apiVersion,
                        Evernote.getAppContext().getPackageName(),
                        mSku,
                        getSkuType(),
                        payload);

                Integer response = buyIntentBundle.getInt(RESPONSE_CODE);
                // Only code 0 starts the Play flow. Any other code offers web billing, and
                // mLastErrorString keeps the code's name.
                if (response != null && response == BILLING_RESPONSE_RESULT_OK) {
                    LOGGER.debug("Billing: getBuyIntent success responseCode = " + response + " ," + getIAB3ErrorCode(response));
                    PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                    // Request code 1002 is the one onActivityResult checks.
                    mActivity.startIntentSenderForResult(pendingIntent.getIntentSender(), 1002, new Intent(), 0, 0, 0);
                    LOGGER.debug("Billing: setLastPurchaseRequest set to " + mSku + " price:" + getSkuPrice());
                    // Records sku, price and consumable flag in the billing preferences only after
                    // the buy flow has launched.
                    getAccount().getBillingUtil().getBillingPref().onGooglePurchaseRequested(mSku, getSkuPrice(), isSkuConsumable());
                    LOGGER.debug("Billing: getBuyIntent purchase started");
                } else {
                    LOGGER.error("Billing: getBuyIntent failed responseCode = " + response + " ," + getIAB3ErrorCode(response));
                    mLastErrorString = "code = " + getIAB3ErrorCode(response);
                    betterRemoveDialog(4426);
                    betterShowDialog(4436);
                    return;
                }
            } catch (NullPointerException npe) {
                betterRemoveDialog(4426);
                betterShowDialog(4436);
                return;
            } catch (Exception e) {
                mLastErrorString = e.toString();
                betterRemoveDialog(4426);
                betterShowDialog(4436);
                return;
            }
            // Progress is removed here only on the success path. Each failure path above removes
            // it before returning.
            betterRemoveDialog(4426);
        }
    }


    @Override
    public void onActivityResult(int requestCode, final int resultCode, final Intent data) {
        // Results for other request codes are ignored.
        if (requestCode == 1002) {
            final Context ctx = Evernote.getAppContext();
            final BillingPreference billingPref = getAccount().getBillingUtil().getBillingPref();

            LOGGER.info("Billing:onActivityResult result code is " + resultCode);
            if (resultCode == Activity.RESULT_OK) {
                // A missing extra gives -1, which never equals the OK code.
                int response = data.getIntExtra(RESPONSE_CODE, -1);
                LOGGER.info("Billing:onActivityResult response code is " + response);
                if (response == BILLING_RESPONSE_RESULT_OK) {
                    final String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                    final String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

                    // Both the purchase data and its signature are needed. A missing one is
                    // recorded as an error response, and web billing is offered.
                    if (purchaseData == null) {
                        billingPref.onGooglePurchaseErrorResponse();
                        LOGGER.error("Billing:onActivityResult purchaseData is null, cannot continue payment");
                        mLastErrorString = "invalid INAPP_PURCHASE_DATA";
                        betterShowDialog(4436);
                        return;
                    } else if (dataSignature == null) {
                        billingPref.onGooglePurchaseErrorResponse();
                        LOGGER.error("Billing:onActivityResult dataSignature is null, cannot continue payment");
                        mLastErrorString = "invalid INAPP_DATA_SIGNATURE";
                        betterShowDialog(4436);
                        return;
                    }

                    try {
                        LOGGER.info("Billing:onActivityResult successful payment, launching thread");
                        // The server call runs on a worker thread. Its failures are only logged,
                        // and the completion callback is what closes the activity.
                        Thread th = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    LOGGER.info("Billing:onActivityResult successful payment calling EN Server");
                                    if (billingPref.getLastPurchaseRequestSku() == null) {
                                        LOGGER.debug("Billing:onActivityResult last sku requested is null!!");
                                    }
                                    // When no sku is set, it is recovered from the signed purchase
                                    // data before the success is recorded.
                                    if (mSku == null) {
                                        LOGGER.error("Billing:onActivityResult mSku is null!");
                                        mSku = BillingUtil.getProviderSkuFromSignedData(purchaseData);
                                    }
                                    // Stores the transaction id, sku and signed data before
                                    // processGooglePurchaseData sends them to the server.
                                    billingPref.onGooglePurchaseSuccessResponse(mTxnId, mSku,
                                            purchaseData, dataSignature);
                                    getAccount().getBillingUtil().
                                            processGooglePurchaseData(ctx, purchaseData, dataSignature, mSku, getPurchaseCompletedCallback());
                                    LOGGER.info("Billing:onActivityResult successful payment called EN Server");
                                } catch (Exception e) {
                                    LOGGER.error("Billing exception during app -> EN comm", e);
                                }
                            }
                        });
                        th.start();
                    } catch (Exception e) {
                        LOGGER.error("Billing:onActivityResult,error while processing payment", e);
                        betterShowDialog(4432);
                    } finally {
                        // The progress dialog is removed whether or not the thread could be
                        // started.
                        betterRemoveDialog(4426);
                    }
                } else {
                    // A non-zero Play response only removes progress and leaves the activity open.
                    LOGGER.error("Billing:onActivityResult not successful payment responseCode = " + response);
                    betterRemoveDialog(4426);
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                if (data != null) {
                    data.getIntExtra(RESPONSE_CODE, -1);
                }
                // Cancellation is recorded as an error response and closes the billing screen.
                // Result codes other than OK and CANCELED are ignored.
                billingPref.onGooglePurchaseErrorResponse();
                LOGGER.error("Billing:onActivityResult, got cancelled");
                mActivity.finish();
            }
        }
    }

    protected boolean fetchGooglePricesOnCreate() {
        // True only when no test sku was loaded in onCreate.
        return (mTestSku == null);
    }

    protected void dismissConnectGooglePlaySpinner() {
        if (mSpinner != null && mSpinner.isShowing()) {
            // hide keeps the dialog object, and onDestroy dismisses it later.
            mSpinner.hide();
        }
    }

    protected void showConnectGooglePlaySpinner() {
        // Each call creates a new spinner and replaces the reference. Cancelling it closes the
        // activity.
        mSpinner = new ProgressDialog(mActivity);
        mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mSpinner.setMessage(mActivity.getString(R.string.billing_connecting_store_progress));
        mSpinner.setCancelable(true);
        mSpinner.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                mActivity.finish();
            }
        });
        mSpinner.show();
    }

    private AlertDialog createWebBillingDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        // OK opens the web upgrade page with the current offer code and finishes. Cancel has no
        // listener, so it only closes the dialog.
        builder.setTitle(R.string.web_billing_dialog_title)
                .setMessage(R.string.web_billing_dialog_message)
                .setCancelable(true)
                .setNegativeButton(R.string.dialog_cancel_label, null)
                .setPositiveButton(R.string.common_ok_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        startActivity(WebActivity.createUpgradeIntentWithItem(getAccount(), mActivity, mOfferCode));
                        mActivity.finish();
                    }
                });
        return builder.create();
    }

    private AlertDialog createPendingTeamStarterPackSetupDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        // Cancel treats setup as done, starting the business-setup success screen. OK opens the
        // account's web page instead. Both buttons finish this activity.
        builder.setTitle(R.string.billing_tsp_setup_pending_title)
                .setMessage(R.string.billing_tsp_setup_pending_msg)
                .setCancelable(true)
                .setNegativeButton(R.string.dialog_cancel_label, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        BillingUtil.startActivityOnBusinessSetupSuccess(mActivity);
                        mActivity.finish();
                    }
                })
                .setPositiveButton(R.string.common_ok_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        startActivity(WebActivity.createIntentForAccount(getAccount()));
                        mActivity.finish();
                    }
                });
        return builder.create();
    }
}
