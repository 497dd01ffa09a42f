/*
 * Google Play counterpart that sends a purchase's signed data and signature to the server through
 * a market task, and consumes in-app purchases through the Play billing service. The constructor
 * accepts only the subscription type and starts a price fetch. retrySendingBillingInformation
 * validates the extras and submits the task. Its callbacks post success, start a retry thread,
 * post a pending result or remove the transaction, and clear the shared listener after each final
 * event.
 */
package app.billing2;

import android.content.Context;
import android.text.TextUtils;

import com.evernote.Evernote;
import com.evernote.billing.BillingServiceClient;
import com.evernote.billing.BillingUtil;
import com.evernote.billing.Consts;
import com.evernote.client.Account2;
import com.evernote.util.NotificationUtil;

import java.util.HashMap;

import app.billing.InAppBilling;
import app.billing3.BillingTransactions;
import app.billing3.PurchaseInfo;
import app.market.MarketTaskManager;
import logging2.TagLogger;
import vending.InAppBillingService;

public class GooglePlayBillingProvider implements BillingProvider {

    protected static final TagLogger LOG = TagLogger.forTag(GooglePlayBillingProvider.class.getSimpleName());

    protected Account2 account;
    /**
     * Only ever "subs", since the constructor rejects every other value.
     */
    protected String billingType;
    protected BillingEventListener listener;

    /**
     * Indexed by the numeric response code, so code 7 gives
     * BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED. Index 2 holds a filler entry that keeps the
     * later names aligned with their codes.
     */
    private static final String[] RESPONSE_CODE_NAMES = new String[]{
            "BILLING_RESPONSE_RESULT_OK",
            "BILLING_RESPONSE_RESULT_USER_CANCELED",
            "PLACE_HOLDER",
            "BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE",
            "BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE",
            "BILLING_RESPONSE_RESULT_DEVELOPER_ERROR",
            "BILLING_RESPONSE_RESULT_ERROR",
            "BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED",
            "BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED"
    };

    /**
     * Any type other than "subs", including null, throws a RuntimeException after the account has
     * been stored. The price fetch is subscribed with no result or error handler, so the
     * constructor does not wait for it.
     */
    public GooglePlayBillingProvider(Account2 account, String type) {
        this.account = account;

        if ("subs".equals(type)) {
            this.billingType = type;
        } else {
            throw new RuntimeException("invalid google billing param:" + type);
        }

        this.account.getBillingUtil().fetchGooglePlaySkuPrices().subscribe();
    }

    /**
     * Codes outside 0 to 8, such as -1 or 9, hit the caught index error and return an empty
     * string.
     */
    public static String getResponseCodeName(int code) {
        String s = "";
        try {
            s = RESPONSE_CODE_NAMES[code];
        } catch (Exception e) {
            // ignore
        }
        return s;
    }

    @Override
    public void retrySendingBillingInformation(final PurchaseInfo purchaseInfo) throws Exception {
        LOG.debug("ENAndroidBilling:retrySendingBillingInformation:sending purchase receipt to en-server");
        HashMap<String, String> extras = purchaseInfo.getExtras();

        if (extras == null) {
            LOG.debug("ENAndroidBilling:retrySendingBillingInformation:no extras found");
            throw new BillingException("no extras");
        }

        final String signedData = extras.get("GOOGLE_BILLING_SIGNED_DATA");
        if (TextUtils.isEmpty(signedData)) {
            throw new BillingException("no GOOGLE_BILLING_SIGNED_DATA");
        }

        final String signature = extras.get("GOOGLE_BILLING_SIGNATURE");
        if (TextUtils.isEmpty(signature)) {
            throw new BillingException("no GOOGLE_BILLING_SIGNATURE");
        }

        // Positional task data: signed data, signature, then the transaction.
        Object[] taskData = new Object[]{signedData, signature, purchaseInfo};
        MarketTaskManager.getInstance().submitTask(MarketTaskManager.TaskType.COMPLETE_GOOGLE_PURCHASE, taskData, new MarketTaskManager.TaskCallback() {
            @Override
            public void onResult(Object[] results) {
                try {
                    // The first result is read only for logging; if it is absent or not a String,
                    // the catch below logs the failure and nothing is posted.
                    final String responseCode = (String) results[0];
                    // if this point is reached then it is a success
                    LOG.info("ENAndroidBilling:google receipt successfully processed at en-server responsecode = " + responseCode);
                    if (listener != null) {
                        listener.onEvent(BillingEventListener.BillingEvent.END_PROGRESS, null);
                        listener = null;
                    }
                    BillingTransactions.getInstance().postSuccessfulTransaction(purchaseInfo.getProviderSku());
                    // Uses the transaction's own id for the tracker, so repeated successes for one
                    // transaction reuse the same id. A tracker failure is caught after the
                    // transaction has already been posted.
                    account.getBillingUtil().updateCommerceTracker(purchaseInfo.getId(), purchaseInfo.getProviderSku(), "google", "market");
                    LOG.info("ENAndroidBilling:google receipt transaction posted");
                } catch (Exception e) {
                    LOG.error("ENAndroidBilling:google receipt processing failure", e);
                }
            }

            @Override
            public void onFailure(Exception error) {
                try {
                    // A success code posts the transaction, a transient code starts the retry
                    // thread, a pending code posts a pending result, and any other code removes
                    // the transaction, sends the error to the listener and shows a failure
                    // notification. Exceptions of other types are retried.
                    if (error instanceof app.billing.BillingException) {
                        InAppBilling.ResponseCode errorCode = ((app.billing.BillingException) error).getErrorCode();

                        if (BillingTransactions.isSuccessfulResult(errorCode)) {
                            LOG.info("ENAndroidBilling:google receipt successfully processed at en-server code = " + errorCode);
                            BillingTransactions.getInstance().postSuccessfulTransaction(purchaseInfo.getProviderSku());
                        } else if (BillingTransactions.isTransientError(errorCode)) {
                            // resend receipt to en server
                            LOG.info("ENAndroidBilling:google receipt[failure] needs to be resent to en-server code =" + errorCode);
                            BillingTransactions.startRetryBillingThread(true);
                            LOG.info("ENAndroidBilling:google receipt[failure] started billing retry thread");
                        } else if (BillingTransactions.isPendingResult(errorCode)) {
                            LOG.info("ENAndroidBilling:google receipt[success] but need to sync user info again code =" + errorCode);
                            BillingTransactions.getInstance().postSuccessfulPendingTransaction(purchaseInfo.getProviderSku());
                        } else {
                            LOG.error("ENAndroidBilling:google receipt failed at en-server code = " + errorCode, error);
                            LOG.debug("ENAndroidBilling:clearing pending transaction");
                            BillingTransactions.getInstance().removeTransaction(purchaseInfo);
                            if (listener != null) {
                                listener.onEvent(BillingEventListener.BillingEvent.END_PROGRESS, error);
                                listener = null;
                            }
                            NotificationUtil.notifyPurchaseFailure(Evernote.getAppContext(), account, error);
                        }
                    } else {
                        LOG.info("ENAndroidBilling:google receipt[failure] some other error, needs to be resent to en-server code =" + error);
                        BillingTransactions.startRetryBillingThread(true);
                        LOG.info("ENAndroidBilling:google receipt[failure] started billing retry thread");
                    }
                } catch (Exception e) {
                    LOG.error("failure", error);
                } finally {
                    // Sends END_PROGRESS with a null payload if no branch above has already
                    // cleared the listener.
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
     * Runs the consume call inside invokeService and returns its outcome. The result is true only
     * when consumePurchase returns the ordinal of RESULT_OK, after the transaction has been added
     * back to the store. Any other response code, or an exception, gives false. The sku argument
     * appears only in log lines.
     */
    public boolean consumeSku(final String sku, final String purchaseToken, final PurchaseInfo purchaseInfo) throws Exception {
        LOG.debug("ENAndroidBilling:consumeSku trying to consume sku =" + sku);

        final Context context = Evernote.getAppContext();
        return BillingUtil.invokeService(context, true, false, new BillingServiceClient() {

            @Override
            public boolean invoke(InAppBillingService inAppBillingService) {
                try {
                    LOG.debug("ENAndroidBilling:onServiceConnected");
                    int response = inAppBillingService.consumePurchase(BillingUtil.getPlayStoreApiVersion(), context.getPackageName(), purchaseToken);

                    if (response == Consts.ResponseCode.RESULT_OK.ordinal()) {
                        LOG.debug("ENAndroidBilling:consumeSku call successful for sku = " + sku);

                        HashMap<String, String> extras = new HashMap<String, String>();

                        // we dont need this any more, remove it.
                        extras.remove("GOOGLE_INAPP_CONSUMPTION_REQUIRED");

                        BillingTransactions.getInstance().addTransaction(purchaseInfo);
                        return true;
                    } else {
                        // we failed to consume
                        LOG.debug("ENAndroidBilling:consumeSku NOT successful for sku = " + sku + " code = " + response + " msg = " + getResponseCodeName(response));
                    }
                } catch (Exception e) {
                    LOG.error("ENAndroidBilling:onServiceConnected", e);
                }
                return false;
            }
        });
    }
}
