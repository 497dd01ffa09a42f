/*
 * Forwards purchase outcomes from billing code to a single static PurchaseObserver and then does
 * account-side work. handleError reports a failure to the observer; for purchase-service errors it
 * also requests a sync when the code says the account is already premium, and posts a failure
 * notification. purchaseResponse works on a new thread under the class lock, which the static
 * synchronized register and unregister also take, so the observer cannot be swapped during a
 * report. It may then record the purchase time and request a sync, and it always broadcasts the
 * result.
 */
package com.evernote.billing;

import android.content.Context;
import android.content.Intent;

import com.evernote.Evernote;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.SyncService;
import com.evernote.util.NotificationUtil;

import app.scan.ScannableIntentKt;

import logging2.TagLogger;

/**
 * Passes purchase responses and errors on to the registered PurchaseObserver.
 */
public class ResponseHandler {

    protected static final TagLogger LOGGER = TagLogger.forClass(ResponseHandler.class);
    // The registered purchase observer.
    protected static PurchaseObserver sPurchaseObserver;

    /**
     * The observer hears every error; other exception types stop there, while
     * ENPurchaseServiceException also leads to the notification below.
     */
    public static void handleError(Context ctx, AppAccountInfo accountInfo, Exception e) {
        if (sPurchaseObserver != null) {
            sPurchaseObserver.onError(e);
        }

        if (e instanceof ENPurchaseServiceException) {
            ENPurchaseServiceException purchaseServiceException = (ENPurchaseServiceException) e;
            // ALREADY_PREMIUM also requests an app-initiated sync; the failure notification is
            // posted either way.
            if (ENPurchaseServiceClient.ErrorRespCode.ALREADY_PREMIUM.equals(purchaseServiceException.getErrorCode())) {
                SyncService.requestSync(
                    Evernote.getAppContext(),
                    new SyncService.SyncOptions(true, SyncService.SyncReason.BY_APP_IMP),
                    "user already premium," + ResponseHandler.class.getName()
                );
            }
            NotificationUtil.notifyPurchaseFailure(ctx, accountInfo.getAccount(), e);
        }
    }

    /**
     * Reports the result of a purchase on a background thread.
     */
    public static void purchaseResponse(
        final Context context,
        final AppAccountInfo acctInfo,
        final Consts.PurchaseState purchaseState,
        final String productId,
        final String signedData,
        final long purchaseTime, final String developerPayload, final String responseCode) {
        // Meant to run in background thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The class lock serialises reports arriving on concurrent threads and keeps
                // register and unregister out while one runs.
                synchronized (ResponseHandler.class) {
                    if (sPurchaseObserver != null) {
                        // The quantity passed is always 1.
                        sPurchaseObserver.postPurchaseStateChange(purchaseState, productId,
                            1, purchaseTime,
                            developerPayload, responseCode);
                    }

                    // trigger sync if purchase was successful (or pending)
                    if (!acctInfo.getAccount().getBillingUtil().isBillingSupported(context)
                        && (Consts.PurchaseState.PURCHASED == purchaseState ||
                        Consts.PurchaseState.PENDING == purchaseState)) {
                        // Reached only when isBillingSupported returns false and the state is
                        // PURCHASED or PENDING; in every other case no timestamp is set and no
                        // sync is requested here.
                        LOGGER.info("purchase was successfully sent to server");

                        if (acctInfo != null) {
                            acctInfo.setLastPurchaseCompleted(System.currentTimeMillis());
                        } else {
                            LOGGER.warn("purchaseResponse - accountInfo is null;"
                                + " not calling setLastPurchaseCompleteTime");
                        }

                        SyncService.requestSync(
                            Evernote.getAppContext(),
                            new SyncService.SyncOptions(true, SyncService.SyncReason.BY_APP_IMP),
                            "billing successful," + getClass().getName()
                        );
                    }

                    final Intent intent = new Intent("com.obnevio.scannable.action.ACTION_PURCHASE_STATE_CHANGED");

                    // success depends on the response code alone, not on purchaseState, and the
                    // broadcast is sent even when no observer is registered.
                    intent.putExtra("success",
                        ENPurchaseServiceClient.isSuccessfulResponseCode(responseCode));

                    ScannableIntentKt.sendScannableBroadcast(context, intent);
                }
            }
        }).start();
    }

    /**
     * Registers the observer that is told about purchase state changes and errors.
     */
    public static synchronized void register(PurchaseObserver observer) {
        // Replaces any earlier observer, so only one is held at a time.
        sPurchaseObserver = observer;
    }

    public static synchronized void unregister(PurchaseObserver observer) {
        // Takes the same class lock as register, so clearing cannot interleave with a running
        // purchaseResponse block.
        sPurchaseObserver = null;
    }
}
