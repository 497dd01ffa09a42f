package com.evernote.billing;

import com.amazon.inapp.purchasing.Receipt;
import com.evernote.client.AppAccountInfo;

import java.util.Map;

/**
 * Billing state of a build without billing: nothing is kept, nothing is pending.
 */
public class BillingPreferenceNoOp extends BillingPreference {

    public BillingPreferenceNoOp() {
        super();
    }

    @Override
    public void onGooglePurchaseRequested(String sku, String price, boolean consumable) {
    }

    @Override
    public boolean isPurchasePendingGoogleResponse() {
        return false;
    }

    @Override
    public String getLastPurchaseRequestSku() {
        return null;
    }

    @Override
    public boolean isLastPurchaseRequestSkuConsumable() {
        return false;
    }

    @Override
    public void onGooglePurchaseSuccessResponse(String transactionId, String sku, String signedData, String signature) {
    }

    @Override
    public void onGooglePurchaseErrorResponse() {
    }

    @Override
    public void onGooglePurchaseSuccessAtEvernote() {
    }

    @Override
    public void setBillingPendingStatus() {
    }

    @Override
    public boolean isPurchasePendingEvernoteProcessing(AppAccountInfo account) {
        return false;
    }

    @Override
    public String getLastPurchaseTokenToConsume() {
        return null;
    }

    @Override
    public boolean isPurchasePendingConsumption() {
        return false;
    }

    @Override
    public void onConsumePurchaseSuccess() {
    }

    @Override
    public String getTransactionId() {
        return null;
    }

    @Override
    public String getSkuPurchased() {
        return null;
    }

    @Override
    public String getSkuPurchasePrice() {
        return null;
    }

    @Override
    public String getSignedData() {
        return null;
    }

    @Override
    public String getSignature() {
        return null;
    }

    @Override
    public void setGoogleResendFailureCount(int count) {
    }

    @Override
    public int getGoogleResendFailureCount() {
        return 0;
    }

    @Override
    public void persistAmazonReceiptData(String userId, Receipt receipt) {
    }

    @Override
    public String getAmazonBillingData() {
        return null;
    }

    @Override
    public boolean isAmazonTransactionInProgress() {
        return false;
    }

    @Override
    public void onAmazonPurchaseSuccessAtEvernote() {
    }

    @Override
    public void loadAll(Map<String, ?> values) {
    }
}
