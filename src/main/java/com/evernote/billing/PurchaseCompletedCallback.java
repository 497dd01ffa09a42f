package com.evernote.billing;

import android.content.Context;

import com.evernote.Evernote;
import com.evernote.client.AppAccountInfo;

/**
 * interface for getting a callback as to when the server has completed the purchase
 */
public interface PurchaseCompletedCallback {
    /**
     * a default implementation of this interface that hands the result over to {@link ResponseHandler}
     */
    PurchaseCompletedCallback DEFAULT = new PurchaseCompletedCallback() {
        @Override
        public void onENPurchaseServiceException(AppAccountInfo account, ENPurchaseServiceException e) {
            // There is no context parameter, so the application context is used.
            ResponseHandler.handleError(Evernote.getAppContext(), account, e);
        }

        @Override
        public void onPurchaseCompleted(Context context, AppAccountInfo account, Consts.PurchaseState purchaseState, String data, long postTime, String signature, String itemId) {
            // Only the state and item id are passed on. Data, signature and post time are replaced
            // by null or 0.
            ResponseHandler.purchaseResponse(context, account, purchaseState, null, null, 0, null, itemId);
        }
    };

    /**
     * This callback happens after the server has notified us that the purchase has succeeded or failed.
     */
    void onPurchaseCompleted(Context context, AppAccountInfo account, Consts.PurchaseState purchaseState, String data, long postTime, String signature, String itemId);

    void onENPurchaseServiceException(AppAccountInfo account, ENPurchaseServiceException e);
}
