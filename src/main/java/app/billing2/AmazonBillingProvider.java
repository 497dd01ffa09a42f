/*
 * Connects the Amazon in-app purchasing callbacks to the shared pending-transaction store and
 * forwards finished receipts to the server. The constructor registers a purchase observer. When
 * SKU prices are not yet loaded, it also asks Amazon for item data, and the answer fills the
 * internal SKU-to-price map. When a purchase response arrives, the observer finds the launched
 * transaction for this provider, marks it pending at the server, stores the receipt JSON and
 * Amazon user id in its extras, saves it and calls retrySendingBillingInformation, whose market
 * task callbacks post success, start a retry thread or drop the transaction. The listener field is
 * shared by the observer and the task callbacks, and after the events that end the flow it is
 * cleared so later callbacks do not notify it again.
 */
package app.billing2;

import android.content.Context;
import android.text.TextUtils;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;
import com.amazon.inapp.purchasing.SubscriptionPeriod;
import com.evernote.Evernote;
import com.evernote.billing.prices.AmazonPrice;
import com.evernote.billing.prices.Price;
import com.evernote.client.Account2;
import com.evernote.util.NotificationUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;

import app.billing.InAppBilling;
import app.billing3.BillingTransactions;
import app.billing3.PurchaseInfo;
import app.market.MarketTaskManager;
import logging2.TagLogger;
import sku.SkuNames;

/**
 * Billing provider for Amazon purchases; getName returns the simple class name, which a pending
 * transaction's provider name must equal to be matched in onPurchaseResponse.
 */
public class AmazonBillingProvider implements BillingProvider {

    protected static final TagLogger LOG = TagLogger.forTag(AmazonBillingProvider.class.getSimpleName());

    protected Account2 account;
    /**
     * Receives progress and outcome events; null means nobody is waiting, so every notification
     * checks it first and the final ones clear it afterwards.
     */
    protected BillingEventListener listener;

    /**
     * Any failure, including one while registering the observer, is logged and swallowed, so
     * construction never throws. The observer is registered before the item data request so the
     * response has a receiver.
     */
    public AmazonBillingProvider(Account2 account) {
        try {
            this.account = account;
            PurchasingManager.registerObserver(new AmazonPurchaseObserver(Evernote.getAppContext()));
            // request item data so the sku prices get populated
            if (!this.account.getBillingUtil().isSkuPricesInitialized()) {
                Set<String> skuSet = this.account.getBillingUtil().fetchEvernoteSkuMapping().keySet();
                // An empty SKU mapping leaves nothing to price, so no request is made and prices
                // stay uninitialized.
                if (!skuSet.isEmpty()) {
                    PurchasingManager.initiateItemDataRequest(skuSet);
                }
            }
        } catch (Throwable e) {
            LOG.error("AmazonBillingProvider:ctor", e);
        }
    }

    @Override
    public void retrySendingBillingInformation(final PurchaseInfo purchaseInfo) throws Exception {
        LOG.debug("ENAndroidBilling:retrySendingBillingInformation:sending purchase receipt to en-server");
        HashMap<String, String> extras = purchaseInfo.getExtras();
        if (extras == null) {
            LOG.debug("ENAndroidBilling:retrySendingBillingInformation:no extras found");
            throw new BillingException("no extras");
        }

        final String pendingData = extras.get("amazon_pending_data");
        if (TextUtils.isEmpty(pendingData)) {
            throw new BillingException("no AMAZON_BILLING_DATA");
        }

        final String amazonUserId = extras.get("amazon_user_id");
        if (TextUtils.isEmpty(amazonUserId)) {
            throw new BillingException("no AMAZON_USER_ID");
        }

        // The task data is positional: user id, receipt JSON, then the transaction. The callbacks
        // below close over the same purchaseInfo.
        Object[] taskData = new Object[]{amazonUserId, pendingData, purchaseInfo};
        MarketTaskManager.getInstance().submitTask(MarketTaskManager.TaskType.COMPLETE_AMAZON_PURCHASE, taskData, new MarketTaskManager.TaskCallback() {
            @Override
            public void onResult(Object[] results) {
                // The result array is not read; reaching this callback is treated as acceptance by
                // the server. The listener is released first, so the UI stops waiting even if
                // posting or tracking fails afterwards.
                try {
                    if (listener != null) {
                        listener.onEvent(BillingEventListener.BillingEvent.END_PROGRESS, null);
                        listener = null;
                    }
                    // if this point is reached then it is a success
                    LOG.info("ENAndroidBilling:amazon receipt successfully processed at en-server");
                    BillingTransactions.getInstance().postSuccessfulTransaction(purchaseInfo.getProviderSku());
                    // Tracking happens only on this path, not when onFailure maps an error code to
                    // success.
                    trackPurchase(purchaseInfo);
                    LOG.info("ENAndroidBilling:amazon receipt transaction posted");
                } catch (Exception e) {
                    LOG.error("ENAndroidBilling:amazon receipt processing failure", e);
                }
            }

            @Override
            public void onFailure(Exception error) {
                // Sorts failures by the code of the app.billing BillingException, a different
                // class from this package's. A success code posts the transaction. A transient
                // code starts the retry thread and keeps the transaction. A pending code posts it
                // as pending. Any other code removes the transaction, reports the error to the
                // listener and shows a purchase-failure notification. Exceptions of any other type
                // are treated as transient and also start the retry thread.
                try {
                    if (error instanceof app.billing.BillingException) {
                        InAppBilling.ResponseCode errorCode = ((app.billing.BillingException) error).getErrorCode();

                        if (BillingTransactions.isSuccessfulResult(errorCode)) {
                            LOG.info("ENAndroidBilling:amazon receipt successfully processed at en-server code = " + errorCode);
                            BillingTransactions.getInstance().postSuccessfulTransaction(purchaseInfo.getProviderSku());
                        } else if (BillingTransactions.isTransientError(errorCode)) {
                            // resend receipt to en server
                            LOG.info("ENAndroidBilling:amazon receipt[failure] needs to be resent to en-server code =" + errorCode);
                            BillingTransactions.startRetryBillingThread(true);
                            LOG.info("ENAndroidBilling:amazon receipt[failure] started billing retry thread");
                        } else if (BillingTransactions.isPendingResult(errorCode)) {
                            LOG.info("ENAndroidBilling:amazon receipt[success] but need to sync user info again code =" + errorCode);
                            BillingTransactions.getInstance().postSuccessfulPendingTransaction(purchaseInfo.getProviderSku());
                        } else {
                            LOG.error("ENAndroidBilling:amazon receipt failed at en-server code = " + errorCode, error);
                            LOG.debug("ENAndroidBilling:clearing pending transaction");
                            BillingTransactions.getInstance().removeTransaction(purchaseInfo);
                            if (listener != null) {
                                listener.onEvent(BillingEventListener.BillingEvent.END_PROGRESS, error);
                                listener = null;
                            }
                            NotificationUtil.notifyPurchaseFailure(Evernote.getAppContext(), account, error);
                        }
                    } else {
                        LOG.info("ENAndroidBilling:amazon receipt[failure] some other error, needs to be resent to en-server code =" + error);
                        BillingTransactions.startRetryBillingThread(true);
                        LOG.info("ENAndroidBilling:amazon receipt[failure] started billing retry thread");
                    }
                } catch (Exception e) {
                    LOG.error("failure", error);
                } finally {
                    // If the listener is still set, it receives one END_PROGRESS with a null
                    // payload. In the permanent-failure branch it was already cleared, so the
                    // error event sent there is the only one.
                    if (listener != null) {
                        listener.onEvent(BillingEventListener.BillingEvent.END_PROGRESS, null);
                        listener = null;
                    }
                }
            }
        });
    }

    @Override
    public String getName() {
        return this.getClass().getSimpleName();
    }

    /**
     * Each call draws a new random UUID as the tracker id, so two calls for the same purchase
     * record two entries. Any error is logged and ignored, so tracking cannot undo a posted
     * transaction.
     */
    protected void trackPurchase(PurchaseInfo purchaseInfo) {
        try {
            String id = UUID.randomUUID().toString();
            String evSku = purchaseInfo.getProviderSku();

            account.getBillingUtil().updateCommerceTracker(id, evSku, "amzn", "market");
        } catch (Throwable e) {
            LOG.error("ignore", e);
        }
    }

    // <editor-fold desc="Private helpers">

    private class AmazonPurchaseObserver extends BasePurchasingObserver {
        /**
         * Inner class, so the callbacks read the outer account and listener directly; the context
         * is passed through to the Amazon base observer.
         */
        public AmazonPurchaseObserver(Context context) {
            super(context);
        }

        @Override
        public void onItemDataResponse(ItemDataResponse itemDataResponse) {
            try {
                final ItemDataResponse.ItemDataRequestStatus status = itemDataResponse.getItemDataRequestStatus();
                if (status == ItemDataResponse.ItemDataRequestStatus.SUCCESSFUL) {
                    Map<String, Item> items = itemDataResponse.getItemData();
                    Map<String, Price> skuPriceMap = new HashMap<>();
                    for (Item item : items.values()) {
                        skuPriceMap.put(account.getBillingUtil().getInternalSku(item.getSku()), new AmazonPrice(item));
                    }
                    account.getBillingUtil().setSkuToPriceMap(skuPriceMap);
                } else {
                    LOG.error("getting item data request status not successful");
                }
            } catch (Throwable t) {
                LOG.error("onItemDataResponse", t);
            }
        }

        @Override
        public void onPurchaseResponse(PurchaseResponse purchaseResponse) {
            // get the Transaction and set the billing data
            PurchaseInfo purchaseInfo = null;
            try {
                BillingTransactions billingTransactions = BillingTransactions.getInstance();
                // Gives up early only when the response is null, or when its status is FAILED and
                // there is no receipt. A FAILED response that carries a receipt passes this test
                // and is then rejected by the status check below with SHOW_WEB_BILLING.
                if (!(purchaseResponse != null && (purchaseResponse.getPurchaseRequestStatus() != PurchaseResponse.PurchaseRequestStatus.FAILED || purchaseResponse.getReceipt() != null))) {
                    if (purchaseResponse == null) {
                        LOG.error("purchase error from amazon returning: purchaseResponse is null");
                    } else {
                        final PurchaseResponse.PurchaseRequestStatus errorStatus = purchaseResponse.getPurchaseRequestStatus();
                        if (errorStatus == null) {
                            LOG.error("purchase error from amazon returning: purchaseResponse is null");
                        } else {
                            LOG.error("purchase error from amazon returning: " + purchaseResponse.getPurchaseRequestStatus().toString());
                        }
                    }
                    if (listener != null) {
                        listener.onEvent(BillingEventListener.BillingEvent.END_PROGRESS, null);
                        listener = null;
                    }
                    // The purchase did not complete, so stale pending entries are cleared; no
                    // single transaction is removed here.
                    billingTransactions.removeStaleTransactions();
                    return;
                }

                final PurchaseResponse.PurchaseRequestStatus purchaseRequestStatus = purchaseResponse.getPurchaseRequestStatus();
                // Any status other than SUCCESSFUL ends the flow. ALREADY_ENTITLED tells the
                // listener that billing is pending. Every other status asks it to show web
                // billing, with an empty Exception as payload.
                if (purchaseRequestStatus != PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL) {
                    LOG.error("ENAndroidBilling:purchase error from amazon: " + purchaseResponse.getPurchaseRequestStatus().toString());
                    if (purchaseRequestStatus == PurchaseResponse.PurchaseRequestStatus.ALREADY_ENTITLED) {
                        if (listener != null) {
                            listener.onEvent(BillingEventListener.BillingEvent.BILLING_PENDING, null);
                            listener = null;
                        }
                        billingTransactions.removeStaleTransactions();
                    } else {
                        if (listener != null) {
                            listener.onEvent(BillingEventListener.BillingEvent.SHOW_WEB_BILLING, new Exception());
                            listener = null;
                        }
                        billingTransactions.removeStaleTransactions();
                    }
                    return;
                }

                final Receipt receipt = purchaseResponse.getReceipt();
                // if we reach this point then the purchase was a success
                {
                    // Builds a summary of the response for the debug log inside its own block. The
                    // purchase token is written as *** and the subscription period appears only
                    // when present.
                    final StringBuilder sb = new StringBuilder()
                            .append("purchaseRequestStatus: ").append(purchaseResponse.getPurchaseRequestStatus())
                            .append("\n")
                            .append("receipt: ");
                    if (receipt != null) {
                        // the purchase token is not written to the log
                        sb.append("\n   [")
                                .append("sku: \"").append(receipt.getSku())
                                .append("\" itemType: ").append(receipt.getItemType())
                                .append(" token: \"").append("***")
                                .append("\"");

                        final SubscriptionPeriod subPeriod = receipt.getSubscriptionPeriod();
                        if (subPeriod != null) {
                            sb.append(", subscriptionPeriod: ").append(subPeriod.getStartDate()).append(" - ").append(subPeriod.getEndDate());
                        }
                        sb.append("]");
                    }

                    sb.append("\n")
                            .append("userId: ").append(purchaseResponse.getUserId());

                    LOG.debug("ENAndroidBilling:" + sb);
                }

                // find the pending transaction
                PurchaseInfo[] inProgressTransactions = billingTransactions.getTransactions();
                // Picks the first stored transaction that is in PROVIDER_BILLING_LAUNCHED, carries
                // this provider's name and has an internal SKU. The receipt's SKU is not compared,
                // so with several launched Amazon transactions the first in array order is used. A
                // null array leaves purchaseInfo null.
                if (inProgressTransactions != null) {
                    for (PurchaseInfo pi : inProgressTransactions) {
                        if (pi.getBillingState() == PurchaseInfo.BillingState.PROVIDER_BILLING_LAUNCHED &&
                                pi.getProviderName().equals(getName()) && SkuNames.isInternalSku(pi.getEvernoteSku())) {

                            purchaseInfo = pi;
                            break;
                        }
                    }
                }

                // No match throws a plain Exception, so the catch below only ends progress with
                // that error; nothing is removed because purchaseInfo is still null.
                if (purchaseInfo == null) {
                    throw new Exception("Transaction not found");
                }

                // State, extras and storage are updated before sending, so a transaction that
                // fails transiently stays stored as pending at the server with the data needed to
                // resend it.
                purchaseInfo.setBillingState(PurchaseInfo.BillingState.PENDING_AT_EVERNOTE_SERVER);

                JSONObject json = InAppBilling.receiptToJson(purchaseResponse.getUserId(), receipt);

                HashMap<String, String> bundle = new HashMap<String, String>();
                // These two keys are exactly the ones retrySendingBillingInformation reads, so
                // renaming either on one side alone breaks the resend.
                bundle.put("amazon_pending_data", json.toString());
                bundle.put("amazon_user_id", purchaseResponse.getUserId());

                purchaseInfo.setExtras(bundle);

                //store the pending information
                billingTransactions.addTransaction(purchaseInfo);
                LOG.debug("ENAndroidBilling:handleBillingResponse: changed billing state " + purchaseInfo.toString());

                LOG.debug("ENAndroidBilling:sending purchase receipt to en-server");

                // SHOW_PROGRESS does not clear the listener, so the task callbacks can later send
                // END_PROGRESS to the same listener.
                if (listener != null) {
                    listener.onEvent(BillingEventListener.BillingEvent.SHOW_PROGRESS, null);
                }
                retrySendingBillingInformation(purchaseInfo);
            } catch (Exception e) {
                // Only this package's BillingException, thrown by retrySendingBillingInformation
                // for missing extras, removes the transaction. Every exception ends progress with
                // itself as payload.
                try {
                    LOG.error("ENAndroidBilling:amazon onPurchaseResponse error,", e);
                    if (e instanceof BillingException) {
                        LOG.error("ENAndroidBilling:onPurchaseResponse transaction being aborted", e);
                        BillingTransactions.getInstance().removeTransaction(purchaseInfo);
                        LOG.error("ENAndroidBilling:onPurchaseResponse removed billing transaction:" + (purchaseInfo != null ? purchaseInfo.toString() : "NULL"));
                    }
                    if (listener != null) {
                        listener.onEvent(BillingEventListener.BillingEvent.END_PROGRESS, e);
                        listener = null;
                    }
                } catch (Exception e1) {
                    // Errors while reporting are logged, so this callback never throws back into
                    // the purchasing library.
                    LOG.error("", e1);
                }
            }
        }
    }

    // </editor-fold>
}
