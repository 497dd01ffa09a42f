/*
 * Runs in-app purchases through the Amazon in-app purchasing SDK for the current account. On start
 * it registers an observer with PurchasingManager. It then either resends a receipt saved from an
 * unfinished transaction, or loads prices: the SKU mapping is fetched in the background, an item
 * data request is sent, and the observer stores the returned price map and republishes it on the
 * UI handler. A successful purchase response is logged and its receipt persisted in
 * BillingPreference. A background task then submits the receipt to the purchase service and shows
 * success or an error. Dialogs are addressed by numeric ids that buildDialog turns into views.
 */
package com.evernote.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;
import com.amazon.inapp.purchasing.SubscriptionPeriod;
import com.evernote.Evernote;
import com.evernote.R;
import com.evernote.billing.prices.AmazonPrice;
import com.evernote.billing.prices.Price;
import com.evernote.client.Account2;
import com.evernote.client.SyncService;
import com.evernote.client.gtm.tests.PremiumEducationPostConversionTest;
import com.evernote.ui.WebActivity;
import com.evernote.ui.helper.EvernoteAsyncTask;
import com.evernote.util.PremiumFeatureGate;
import com.evernote.util.ServiceLocator;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;

import logging2.TagLogger;

/**
 * An Amazon specific billing fragment.
 */
public class AmazonBillingFragment extends BillingFragment {

    protected static final TagLogger LOGGER = TagLogger.forClass(AmazonBillingFragment.class);

    private static final String AMAZON_BILLING_BEHAVIOR_RELAY = "AMAZON_BILLING_BEHAVIOR_RELAY";

    /**
     * Provider-side SKU of the purchase last started; set in purchaseItem and read again for
     * commerce tracking and the confirmation screen.
     */
    protected String mSku;

    /**
     * Holds the progress dialog built for id 4501.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Creates a new instance.
     */
    static AmazonBillingFragment newInstance() {
        return new AmazonBillingFragment();
    }

    /**
     * A negative iconId skips the icon; both OK and cancel finish the host activity, so dismissing
     * this dialog ends the billing screen.
     */
    private AlertDialog createDialog(int iconId, int titleId, int messageId) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mActivity);
        if (iconId >= 0) {
            alertBuilder.setIcon(iconId);
        }
        alertBuilder
                .setTitle(titleId)
                .setMessage(messageId)
                .setCancelable(true)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        mActivity.finish();
                    }
                })
                .setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        mActivity.finish();
                    }
                });
        return alertBuilder.create();
    }

    /**
     * Offers the web upgrade page after a failed store purchase: OK opens it for the current offer
     * code, and any choice finishes the activity.
     */
    private AlertDialog createWebBillingDialog() {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mActivity);

        alertBuilder
                .setTitle(R.string.sorry_something_went_wrong)
                .setMessage(R.string.web_billing_alternative)
                .setCancelable(true)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        mActivity.finish();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        mActivity.finish();
                    }
                })
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        startActivity(WebActivity.createUpgradeIntentWithItem(getAccount(), mActivity, mOfferCode));
                        mActivity.finish();
                    }
                });
        return alertBuilder.create();
    }

    /**
     * Submits receipt data saved from an earlier purchase on a plain thread, since it does network
     * work. Success marks the purchase done through onAmazonPurchaseSuccessAtEvernote; a service
     * error goes to ResponseHandler.handleError and leaves the saved state untouched here.
     */
    private void resendBilling() {
        LOGGER.info("Resending purchase data to Evernote service.");
        new Thread(new Runnable() {
            @Override
            public void run() {
                Context context = Evernote.getAppContext();

                BillingPreference billingPref = getBillingPreference();

                try {
                    ServiceLocator.purchaseClient().processAmazonSavedReceipt(context,
                            getAccount().getAccountInfo(), billingPref.getAmazonBillingData());
                    Consts.PurchaseState pState = Consts.PurchaseState.PURCHASED;
                    ResponseHandler.purchaseResponse(context,
                            getAccount().getAccountInfo(), pState, null, null, 0L, null, null);

                    billingPref.onAmazonPurchaseSuccessAtEvernote();
                } catch (ENPurchaseServiceException e) {
                    LOGGER.warn("ENPurchaseServiceException: " + e);
                    ResponseHandler.handleError(context, getAccount().getAccountInfo(), e);
                } catch (Throwable t) {
                    LOGGER.error("Exception: " + t);
                }
            }
        }).start();
    }

    /**
     * Billing preferences are reached through the current account, so pending-transaction state is
     * kept per account.
     */
    protected BillingPreference getBillingPreference() {
        return getAccount().getBillingUtil().getBillingPref();
    }

    /**
     * Receives PurchasingManager callbacks for item data and purchases; a new instance is
     * registered on each onStart.
     */
    private class AmazonPurchasingObserver extends BasePurchasingObserver {

        public AmazonPurchasingObserver() {
            super(mActivity);
        }

        @Override
        public void onSdkAvailable(final boolean isSandboxMode) {
            LOGGER.debug("isSandboxMode:" + isSandboxMode);
        }

        @Override
        public void onItemDataResponse(final ItemDataResponse itemDataResponse) {

            try {
                // Store items are keyed by internal SKU so price lookups elsewhere use internal
                // names; a failed request still stores an empty map and notifies, so observers get
                // a value either way.
                if (itemDataResponse.getItemDataRequestStatus() == ItemDataResponse.ItemDataRequestStatus.SUCCESSFUL) {
                    Map<String, Price> skuPrices = new HashMap<String, Price>();
                    for (Item item : itemDataResponse.getItemData().values()) {
                        skuPrices.put(getAccount().getBillingUtil().getInternalSku(item.getSku()), new AmazonPrice(item));
                        if (ServiceLocator.features().isFeatureAllowedForAccount(PremiumFeatureGate.PremiumFeature.PRICING_DEBUG_LOGGING, getAccount())) {
                            LOGGER.debug("onItemDataResponse, amazon sku :" + item.getSku() + ", price:" + item.getPrice()
                                    + ", internal sku :" + getAccount().getBillingUtil().getInternalSku(item.getSku()));
                        }
                    }
                    LOGGER.debug("onItemDataResponse - item data request status is successful; skuPrices.size() = " + skuPrices.size());
                    getAccount().getBillingUtil().setSkuToPriceMap(skuPrices);
                    updatePurchaseButtons();
                } else {
                    LOGGER.error("onItemDataResponse - getting item data request status not successful");
                    Map<String, Price> emptyMap = new HashMap<>();
                    getAccount().getBillingUtil().setSkuToPriceMap(emptyMap);
                    updatePurchaseButtons();
                }
            } catch (Throwable e) {
                // Any failure here is only logged, and no price update is published.
                LOGGER.error("onItemDataResponse - exception thrown: ", e);
            }
        }

        @Override
        public void onPurchaseResponse(final PurchaseResponse purchaseResponse) {
            // Since && binds tighter than ||, this returns after logging only for a null response
            // or a FAILED status without a receipt; a FAILED response that carries a receipt goes
            // on to the next check and shows web billing.
            if (purchaseResponse == null || purchaseResponse.getPurchaseRequestStatus() == PurchaseResponse.PurchaseRequestStatus.FAILED && purchaseResponse.getReceipt() == null) {
                if (purchaseResponse == null) {
                    LOGGER.error("purchase error from amazon returning: purchaseResponse is null");
                } else if (purchaseResponse.getPurchaseRequestStatus() == null) {
                    LOGGER.error("purchase error from amazon returning: purchaseResponse is null");
                } else {
                    LOGGER.error("purchase error from amazon returning: " + purchaseResponse.getPurchaseRequestStatus().toString());
                }
                return;
            }
            if (purchaseResponse.getPurchaseRequestStatus() != PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL) {
                LOGGER.error("purchase error from amazon: " + purchaseResponse.getPurchaseRequestStatus().toString());
                // ALREADY_ENTITLED shows the already-premium dialog (4502); every other
                // non-success status offers web billing (4504).
                if (purchaseResponse.getPurchaseRequestStatus() == PurchaseResponse.PurchaseRequestStatus.ALREADY_ENTITLED) {
                    LOGGER.error("purchase error from amazon, showing premium processing");
                    betterShowDialog(4502);
                    return;
                } else {
                    LOGGER.error("purchase error from amazon, showing web billing(2)");
                    betterShowDialog(4504);
                    return;
                }
            }
            StringBuilder logBuilder = new StringBuilder();
            logBuilder.append("amazon purchaseRequestStatus: " + purchaseResponse.getPurchaseRequestStatus());
            logBuilder.append("\nreceipt: ");
            final Receipt receipt = purchaseResponse.getReceipt();
            // The receipt may be null even on success, so the receipt details are appended only
            // when present.
            if (null != receipt) {
                // the purchase token is a credential and is kept out of the log
                logBuilder.append("\n   [sku: \"" + receipt.getSku() + "\" itemType: " + receipt.getItemType() + " token: \"***\"");
                final SubscriptionPeriod subscriptionPeriod = receipt.getSubscriptionPeriod();
                if (null != subscriptionPeriod) {
                    logBuilder.append(", subscriptionPeriod: " + subscriptionPeriod.getStartDate() + " - " + subscriptionPeriod.getEndDate());
                }
                logBuilder.append("]");
            }
            logBuilder.append("\nuserId: " + purchaseResponse.getUserId());
            LOGGER.debug(logBuilder);

            BillingPreference billingPreference = getBillingPreference();
            // The user id and receipt are saved before the service call is attempted;
            // resendBilling later submits saved data when a transaction is still marked in
            // progress at start.
            billingPreference.persistAmazonReceiptData(purchaseResponse.getUserId(), receipt);


            final ProcessReceiptTask task = new ProcessReceiptTask();
            // Parameters go in as user id then receipt, the order in which doInBackground casts
            // them.
            task.execute(purchaseResponse.getUserId(), receipt);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        if (!getAccount().isInvalidated()) {
            mActivity.finish();
        }

        // Registering before any request below means the item data and purchase responses reach
        // this observer.
        PurchasingManager.registerObserver(new AmazonPurchasingObserver());
        final BillingPreference billingPreference = getBillingPreference();
        // With a transaction still pending, the saved receipt is resent and the already-premium
        // dialog is shown instead of loading prices.
        final boolean hasPendingBilling = billingPreference.isAmazonTransactionInProgress();
        if (hasPendingBilling) {
            resendBilling();
            betterShowDialog(4502);
        } else {

            LOGGER.debug("getting sku price");
            // Prices already held by the account's billing util are republished directly;
            // otherwise they are requested from the store.
            if (!getAccount().getBillingUtil().isSkuPricesInitialized()) {
                new EvernoteAsyncTask<Void, Void, Void>(mActivity) {
                    @Override
                    protected Void doInBackground(Void... params) {
                        Map<String, String> skuToInternalPricingMap = getAccount().getBillingUtil().fetchEvernoteSkuMapping();
                        // An empty SKU mapping means nothing can be priced in the store, so the
                        // web upgrade page is opened and this screen finishes.
                        if (!skuToInternalPricingMap.isEmpty()) {
                            if (ServiceLocator.features().isFeatureAllowedForAccount(PremiumFeatureGate.PremiumFeature.PRICING_DEBUG_LOGGING, getAccount())) {
                                LOGGER.debug("initiateItemDataRequest with following skus:" + skuToInternalPricingMap.keySet());
                            }
                            // Requests data for the provider SKUs (the map's keys); the results
                            // arrive later in onItemDataResponse.
                            PurchasingManager.initiateItemDataRequest(skuToInternalPricingMap.keySet());
                        } else {
                            startActivity(WebActivity.createUpgradeIntentWithItem(getAccount(), mActivity, mOfferCode));
                            mActivity.finish();
                        }
                        return null;
                    }
                }.execute();
            } else {
                updatePurchaseButtons();
            }
        }

    }

    @Override
    public void purchaseItem(String internalSku, Activity activity) {
        Account2 account = getAccount();
        // Translates the internal SKU into the provider SKU; the outcome arrives asynchronously in
        // onPurchaseResponse.
        mSku = account.getBillingUtil().getBillingProviderSku(internalSku);

        if (ServiceLocator.features().isFeatureAllowedForAccount(PremiumFeatureGate.PremiumFeature.PRICING_DEBUG_LOGGING, account)) {
            LOGGER.debug("calling initiatePurchaseRequest with sku:" + mSku);
        }
        PurchasingManager.initiatePurchaseRequest(mSku);
    }

    /**
     * Submits one receipt: progress dialog 4501 is shown before and removed after, and the
     * returned flag picks error dialog 4503 or amazonPurchaseSucceeded.
     */
    private class ProcessReceiptTask extends AsyncTask<Object, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            betterShowDialog(4501);
        }

        @Override
        protected Boolean doInBackground(Object... params) {
            final String userId = (String) params[0];
            final Receipt receipt = (Receipt) params[1];
            // Starts as true so either caught exception yields a false result.
            boolean error = true;
            try {
                ServiceLocator.purchaseClient().processAmazonReceipt(mActivity,
                        getAccount().getAccountInfo(), userId, receipt);
                Consts.PurchaseState pState = Consts.PurchaseState.PURCHASED;
                ResponseHandler.purchaseResponse(mActivity, getAccount().getAccountInfo(), pState, null, null, 0L, null, null);
                final BillingPreference billingPreference = getBillingPreference();
                billingPreference.onAmazonPurchaseSuccessAtEvernote();
                SyncService.markUserInfoDirty(getAccount());
                // Success is settled before tracking, so a tracking failure, caught on its own
                // below, does not turn the purchase into an error.
                error = false;

                try {
                    // A fresh random id is generated for each tracked purchase.
                    final String transactionId = UUID.randomUUID().toString();
                    getAccount().getBillingUtil().updateCommerceTracker(
                            transactionId,
                            mSku,
                            "amzn",
                            "go_premium");
                } catch (Throwable t) {
                    LOGGER.error("ignore", t);
                }

            } catch (ENPurchaseServiceException e) {
                LOGGER.warn("ENPurchaseServiceException exception: " + e);
                ResponseHandler.handleError(mActivity, getAccount().getAccountInfo(), e);
            } catch (JSONException e) {
                LOGGER.warn("JSONException: " + e);
            }
            return error == false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // If the fragment has lost its activity by now, no dialog is touched.
            if (!isAttachedToActivity()) {
                return;
            }
            betterRemoveDialog(4501);
            if (!success) {
                betterShowDialog(4503);
            } else {
                amazonPurchaseSucceeded();
            }
        }
    }

    @Override
    public int getDialogId() {
        return 4500;
    }

    protected void updatePurchaseButtons() {
        // Posted to the handler because callers include SDK callbacks; attachment is checked when
        // the runnable runs, not when it is posted.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!isAttachedToActivity()) {
                        LOGGER.debug("amazon billing activity finished, no need to display price");
                        return;
                    }
                    Map<String, Price> skuPrices = getAccount().getBillingUtil().getSkuToPriceMap();
                    // Pushes the current map into the shared relay, whose observers receive it.
                    getPriceSubject().accept(skuPrices);
                } catch (Throwable throwable) {
                    LOGGER.error("onItemDataResponse", throwable);
                }

            }
        });
    }

    @Override
    public Dialog buildDialog(int id) {
        // Ids: 4501 progress, 4502 already premium, 4503 purchase not processed, 4504 web billing
        // offer; any other id goes to the base class.
        switch (id) {
            case 4501:
                mProgressDialog = new ProgressDialog(mActivity);
                mProgressDialog.setMessage(mActivity.getString(R.string.processing_purchase));
                mProgressDialog.setIndeterminate(true);
                mProgressDialog.setCancelable(true);
                return mProgressDialog;
            case 4502:
                return createDialog(android.R.drawable.stat_sys_warning, R.string.already_premium, R.string.you_are_all_set);
            case 4503:
                return createDialog(android.R.drawable.stat_sys_warning, R.string.something_went_wrong, R.string.purchase_not_processed);
            case 4504:
                return createWebBillingDialog();
            default:
                return super.buildDialog(id);
        }
    }

    /**
     * Method for changing what happens after a successful purchase.
     */
    protected void amazonPurchaseSucceeded() {
        LOGGER.info("amazonPurchaseSucceeded - called with mSku = " + mSku);
        // The confirmation screen is skipped only when the premium-education test wants education
        // shown and the app is still initializing; the activity finishes in both cases.
        if (!PremiumEducationPostConversionTest.showPremiumEducation() ||
                !Evernote.isInitializing()) {
            Intent launch = getAccount().getBillingUtil().generateTierUpgradeConfirmationIntent(mActivity, mSku, mOfferCode);
            mActivity.startActivity(launch);
        }
        mActivity.finish();
    }

    @Override
    protected String getFragmentName() {
        return "AmazonBillingFragment";
    }

    @Override
    String getRxCacheKey() {
        return AMAZON_BILLING_BEHAVIOR_RELAY;
    }

}
