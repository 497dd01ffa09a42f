package com.evernote.billing;

import android.content.Context;
import android.content.SharedPreferences;

import com.amazon.inapp.purchasing.Receipt;
import com.evernote.client.Account2;
import com.evernote.client.AppAccountInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.Set;

/**
 * Per-account state of the purchase in progress, kept in shared preferences so that a purchase
 * interrupted by a crash or a lost connection can be resent to the server or consumed later.
 */
public class BillingPreference {

    private static final String PREF_PREFIX = "billing_pref_";

    private static final String KEY_REQUEST_SKU = "last_purchase_request_sku";
    private static final String KEY_REQUEST_PRICE = "last_purchase_request_price";
    private static final String KEY_REQUEST_CONSUMABLE = "last_purchase_request_consumable";
    private static final String KEY_PENDING_GOOGLE_RESPONSE = "pending_google_response";
    private static final String KEY_PENDING_SERVER = "pending_server_processing";
    private static final String KEY_TRANSACTION_ID = "transaction_id";
    private static final String KEY_SKU_PURCHASED = "sku_purchased";
    private static final String KEY_SKU_PURCHASE_PRICE = "sku_purchase_price";
    private static final String KEY_SIGNED_DATA = "signed_data";
    private static final String KEY_SIGNATURE = "signature";
    private static final String KEY_TOKEN_TO_CONSUME = "token_to_consume";
    private static final String KEY_RESEND_FAILURES = "google_resend_failure_count";
    private static final String KEY_AMAZON_DATA = "amazon_billing_data";

    private final SharedPreferences mPrefs;

    public BillingPreference(Context context, Account2 account) {
        mPrefs = context.getSharedPreferences(PREF_PREFIX + account.getId(), Context.MODE_PRIVATE);
    }

    /**
     * For subclasses that keep no state.
     */
    protected BillingPreference() {
        mPrefs = null;
    }

    /**
     * Called when a purchase of the sku is sent to Google Play.
     */
    public void onGooglePurchaseRequested(String sku, String price, boolean consumable) {
        mPrefs.edit()
                .putString(KEY_REQUEST_SKU, sku)
                .putString(KEY_REQUEST_PRICE, price)
                .putBoolean(KEY_REQUEST_CONSUMABLE, consumable)
                .putBoolean(KEY_PENDING_GOOGLE_RESPONSE, true)
                .apply();
    }

    public boolean isPurchasePendingGoogleResponse() {
        return mPrefs.getBoolean(KEY_PENDING_GOOGLE_RESPONSE, false);
    }

    public String getLastPurchaseRequestSku() {
        return mPrefs.getString(KEY_REQUEST_SKU, null);
    }

    public boolean isLastPurchaseRequestSkuConsumable() {
        return mPrefs.getBoolean(KEY_REQUEST_CONSUMABLE, false);
    }

    /**
     * Google Play answered with a purchase: it is kept until the server has processed it. A
     * consumable sku also keeps its purchase token for consumption.
     */
    public void onGooglePurchaseSuccessResponse(String transactionId, String sku, String signedData, String signature) {
        String token = null;
        if (isLastPurchaseRequestSkuConsumable() && signedData != null) {
            try {
                token = new JSONObject(signedData).optString("purchaseToken", null);
            } catch (JSONException e) {
                token = null;
            }
        }
        mPrefs.edit()
                .putBoolean(KEY_PENDING_GOOGLE_RESPONSE, false)
                .putBoolean(KEY_PENDING_SERVER, true)
                .putString(KEY_TRANSACTION_ID, transactionId)
                .putString(KEY_SKU_PURCHASED, sku)
                .putString(KEY_SKU_PURCHASE_PRICE, mPrefs.getString(KEY_REQUEST_PRICE, null))
                .putString(KEY_SIGNED_DATA, signedData)
                .putString(KEY_SIGNATURE, signature)
                .putString(KEY_TOKEN_TO_CONSUME, token)
                .apply();
    }

    /**
     * Google Play answered with an error or a cancel: nothing is pending any more.
     */
    public void onGooglePurchaseErrorResponse() {
        mPrefs.edit()
                .putBoolean(KEY_PENDING_GOOGLE_RESPONSE, false)
                .remove(KEY_REQUEST_SKU)
                .remove(KEY_REQUEST_PRICE)
                .remove(KEY_REQUEST_CONSUMABLE)
                .apply();
    }

    /**
     * The server has taken the purchase; the data needed to resend it is dropped.
     */
    public void onGooglePurchaseSuccessAtEvernote() {
        mPrefs.edit()
                .putBoolean(KEY_PENDING_SERVER, false)
                .remove(KEY_SIGNED_DATA)
                .remove(KEY_SIGNATURE)
                .remove(KEY_REQUEST_SKU)
                .putInt(KEY_RESEND_FAILURES, 0)
                .apply();
    }

    /**
     * The server reported the purchase as pending: it is resent later.
     */
    public void setBillingPendingStatus() {
        mPrefs.edit().putBoolean(KEY_PENDING_SERVER, true).apply();
    }

    public boolean isPurchasePendingEvernoteProcessing(AppAccountInfo account) {
        return mPrefs.getBoolean(KEY_PENDING_SERVER, false) && mPrefs.getString(KEY_SIGNED_DATA, null) != null;
    }

    public String getLastPurchaseTokenToConsume() {
        return mPrefs.getString(KEY_TOKEN_TO_CONSUME, null);
    }

    /**
     * A consumable purchase is waiting to be consumed once the server has processed it.
     */
    public boolean isPurchasePendingConsumption() {
        return getLastPurchaseTokenToConsume() != null && !mPrefs.getBoolean(KEY_PENDING_SERVER, false);
    }

    public void onConsumePurchaseSuccess() {
        mPrefs.edit().remove(KEY_TOKEN_TO_CONSUME).apply();
    }

    public String getTransactionId() {
        return mPrefs.getString(KEY_TRANSACTION_ID, null);
    }

    public String getSkuPurchased() {
        return mPrefs.getString(KEY_SKU_PURCHASED, null);
    }

    public String getSkuPurchasePrice() {
        return mPrefs.getString(KEY_SKU_PURCHASE_PRICE, null);
    }

    public String getSignedData() {
        return mPrefs.getString(KEY_SIGNED_DATA, null);
    }

    public String getSignature() {
        return mPrefs.getString(KEY_SIGNATURE, null);
    }

    public void setGoogleResendFailureCount(int count) {
        mPrefs.edit().putInt(KEY_RESEND_FAILURES, count).apply();
    }

    public int getGoogleResendFailureCount() {
        return mPrefs.getInt(KEY_RESEND_FAILURES, 0);
    }

    /**
     * Keeps an Amazon receipt until the server has processed it.
     */
    public void persistAmazonReceiptData(String userId, Receipt receipt) {
        String data;
        try {
            data = ENPurchaseServiceClient.receiptToJson(userId, receipt).toString();
        } catch (JSONException e) {
            data = null;
        }
        mPrefs.edit().putString(KEY_AMAZON_DATA, data).apply();
    }

    public String getAmazonBillingData() {
        return mPrefs.getString(KEY_AMAZON_DATA, null);
    }

    public boolean isAmazonTransactionInProgress() {
        return getAmazonBillingData() != null;
    }

    public void onAmazonPurchaseSuccessAtEvernote() {
        mPrefs.edit().remove(KEY_AMAZON_DATA).apply();
    }

    /**
     * Copies every entry of an older preferences file (an upgrade from a version that kept one file
     * for all accounts) into this account's billing prefs.
     */
    @SuppressWarnings("unchecked")
    public void loadAll(Map<String, ?> values) {
        SharedPreferences.Editor editor = mPrefs.edit();
        for (Map.Entry<String, ?> entry : values.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof String) {
                editor.putString(entry.getKey(), (String) value);
            } else if (value instanceof Boolean) {
                editor.putBoolean(entry.getKey(), (Boolean) value);
            } else if (value instanceof Integer) {
                editor.putInt(entry.getKey(), (Integer) value);
            } else if (value instanceof Long) {
                editor.putLong(entry.getKey(), (Long) value);
            } else if (value instanceof Float) {
                editor.putFloat(entry.getKey(), (Float) value);
            } else if (value instanceof Set) {
                editor.putStringSet(entry.getKey(), (Set<String>) value);
            }
        }
        editor.apply();
    }
}
