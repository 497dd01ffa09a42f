/*
 * Sends Android and Amazon in-app purchase results to the account's web service and turns its JSON
 * replies into results or exceptions. Each public call gathers key/value pairs, then doPost or
 * doPostAmazon picks the Android or Amazon endpoint under the account's web prefix, and the shared
 * doPost adds the action name, the session auth token as cookie and form field, and the extend
 * flag before posting. The reply passes through checkRespCode, which raises
 * ENPurchaseServiceException for any response code outside the success set, while network,
 * transport and JSON failures become SYSTEM_ERROR. No per-instance state is kept; the success set
 * is static.
 */
package com.evernote.billing;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.amazon.inapp.purchasing.Receipt;
import com.amazon.inapp.purchasing.SubscriptionPeriod;
import com.evernote.Evernote;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.EvernoteService;
import com.evernote.thrift.transport.TTransportException;
import com.evernote.util.HttpHelper;
import com.evernote.util.Log2;
import com.evernote.util.PreferenceUtils;
import com.evernote.util.ServiceLocator;
import com.evernote.util.SystemUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.FormBody;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

import logging2.TagLogger;

/**
 * Evernote's Android in-app purchase service
 */
public class ENPurchaseServiceClient {

    protected static final TagLogger LOGGER = TagLogger.forClass(ENPurchaseServiceClient.class);

    private static final String PARAM_SIGNED_DATA         = "signedData";
    private static final String PARAM_SIGNATURE           = "signature";
    private static final String PARAM_SKU                 = "sku";
    private static final String PARAM_PENDING_TRANSACTION_ID = "pendingTransactionId";
    private static final String PARAM_AZ_RECEIPT          = "receipt";            // Amazon: JSON receipt
    public static final String PARAM_RESPONSE_CODE        = "responseCode";
    public static final String SUCCESS_RESPONSE_CODE      = "SUCCESS";               // Success response codes
    public static final String SUBSCRIPTION_PENDING_RESPONSE_CODE = "SUBSCRIPTION_PENDING";
    public static final String PREMIUM_PENDING_RESPONSE_CODE = "PREMIUM_PENDING";
    public static final String ALREADY_PREMIUM_RESPONSE_CODE = "ALREADY_PREMIUM";
    public static final String INVALID_RECEIPT_RESPONSE_CODE = "INVALID_RECEIPT";
    public static final String PARAM_PURCHASE_STATE       = "purchaseState";
    public static final String PARAM_OFFER                = "offer";
    public static final String PARAM_EXTEND               = "extend";
    public static final String PARAM_AUTH                 = "auth";               // session auth token

    /**
     * Valid actions for the purchase service client.
     */
    enum Action {
        getSkus, getPendingPurchase, completePurchase, cancelPendingPurchase, processReceipt,
        purchaseTspBusiness,
    }

    /**
     * Used as a set: only the keys matter, the values are all null and lookups go through
     * containsKey. INVALID_RECEIPT is left out, so that code is treated as a failure.
     */
    private static final HashMap<String, String> mSuccessResponseCodes = new HashMap<String, String>();

    static {
        mSuccessResponseCodes.put(SUCCESS_RESPONSE_CODE, null);
        mSuccessResponseCodes.put(SUBSCRIPTION_PENDING_RESPONSE_CODE, null);
        mSuccessResponseCodes.put(PREMIUM_PENDING_RESPONSE_CODE, null);
        mSuccessResponseCodes.put(ALREADY_PREMIUM_RESPONSE_CODE, null);
    }

    public static enum ErrorRespCode {
        SUCCESS,
        ALREADY_PREMIUM,
        PREMIUM_PENDING,
        TRANSACTION_ID_IN_USE,
        INVALID_RECEIPT,
        BAD_SKU,
        INVALID_AUTH,
        SYSTEM_ERROR,
        SERVICE_UNAVAILABLE,
        NOT_PREMIUM,
        NOT_EXTENDABLE,
        SUBSCRIPTION_PENDING,
        UNKNOWN
    }

    /**
     * A null code is false; otherwise true only for SUCCESS, SUBSCRIPTION_PENDING, PREMIUM_PENDING
     * or ALREADY_PREMIUM.
     */
    public static boolean isSuccessfulResponseCode(String errCode) {
        return errCode != null && mSuccessResponseCodes.containsKey(errCode);
    }

    enum PurchaseState {
        PURCHASED,
        CANCELED,
        REFUNDED;

        /**
         * Maps a purchase state index to its constant by declaration order, e.g. 0 gives PURCHASED
         * and 2 gives REFUNDED; any index out of range, such as -1 or 3, gives CANCELED instead of
         * throwing.
         */
        public static PurchaseState valueOf(int index) {

            final PurchaseState[] values = PurchaseState.values();
            if (index >= 0 && index < values.length) {
                return values[index];
            } else {
                return CANCELED;
            }
        }
    }

    /**
     * Pairs keep insertion order and may hold nulls; doPost drops pairs with a null half when it
     * builds the form.
     */
    private static void addParam(ArrayList<Pair<String, String>> args, String key, String value) {
        args.add(Pair.create(key, value));
    }

    /**
     * Asks the server to complete a purchase from the signed purchase data, its signature and the
     * SKU, and returns the server's JSON reply once checkRespCode accepts it.
     */
    public JSONObject invokeCompletePurchase(Context context, AppAccountInfo account,
            String purchaseData, String purchaseDataSignature, String itemId)
            throws ENPurchaseServiceException {
        Log2.logIfDebug(LOGGER, "Invoke verification service, signedData =" + purchaseData);

        ArrayList<Pair<String, String>> args = new ArrayList<Pair<String, String>>();
        addParam(args, PARAM_SIGNED_DATA, purchaseData);
        addParam(args, PARAM_SIGNATURE, purchaseDataSignature);

        addParam(args, PARAM_SKU, itemId);

        // in case there is an "Offer Code" pending
        String offer = PreferenceUtils.getPreference(context, "action.tracker.upgrade_to_premium");
        // The pending offer code comes from a stored preference and is only sent when one is set;
        // the same lookup appears in both Amazon calls.
        if (offer != null) {
            addParam(args, PARAM_OFFER, offer);
        }
        LOGGER.debug("invokeCompletePurchase offer:" + offer + " sku:" + itemId);

        JSONObject result = doPost(context, Action.completePurchase, args, account);
        return result;
    }

    public String invokeGetPendingPurchase(Context context, AppAccountInfo account, String itemId)
            throws ENPurchaseServiceException {
        LOGGER.info("invokeGetPendingPurchase sku:" + itemId);
        ArrayList<Pair<String, String>> args = new ArrayList<Pair<String, String>>();
        addParam(args, PARAM_SKU, itemId);

        JSONObject resp = doPost(context, Action.getPendingPurchase, args, account);
        // optString yields an empty string when the reply has no pendingTransactionId, so the
        // result is never null.
        String ret = resp.optString(PARAM_PENDING_TRANSACTION_ID);
        LOGGER.debug("Pending txnId:" + ret);
        return ret;
    }

    /**
     * Builds the JSON form of an Amazon receipt: user id, item type, SKU and purchase token, plus
     * a subscriptionPeriod object only when the receipt has one. Start and end go in as
     * millisecond values from getTime(), each only if present, so a period with neither date
     * becomes an empty object.
     */
    public static JSONObject receiptToJson(String userId, Receipt receipt) throws JSONException {
        JSONObject ret = new JSONObject();
        ret.put("userId", userId);
        ret.put("itemType", receipt.getItemType());
        ret.put("sku", receipt.getSku());
        ret.put("token", receipt.getPurchaseToken());

        if (receipt.getSubscriptionPeriod() != null) {
            SubscriptionPeriod subscriptionPeriod = receipt.getSubscriptionPeriod();

            JSONObject jsonSubscriptionPeriod = new JSONObject();

            if (subscriptionPeriod.getStartDate() != null) {
                jsonSubscriptionPeriod.put("startDate", subscriptionPeriod.getStartDate().getTime());
            }

            if (subscriptionPeriod.getEndDate() != null) {
                jsonSubscriptionPeriod.put("endDate", subscriptionPeriod.getEndDate().getTime());
            }

            ret.put("subscriptionPeriod", jsonSubscriptionPeriod);
        }
        return ret;
    }

    /**
     * Sends an already serialized receipt string unchanged to the Amazon endpoint, unlike
     * processAmazonReceipt, which serializes a Receipt first.
     */
    public JSONObject processAmazonSavedReceipt(Context context, AppAccountInfo account, String receipt)
            throws ENPurchaseServiceException {
        // Receipt contents are logged only outside restricted builds.
        if (!Evernote.isRestrictedBuild()) {
            LOGGER.debug("Invoke processAmazonSavedReceipt:" + receipt);
        }
        ArrayList<Pair<String, String>> args = new ArrayList<Pair<String, String>>();
        addParam(args, PARAM_AZ_RECEIPT, receipt);
        // in case there is an "Offer Code" pending
        String offer = PreferenceUtils.getPreference(context, "action.tracker.upgrade_to_premium");
        if (offer != null) {
            addParam(args, PARAM_OFFER, offer);
        }
        if (!Evernote.isRestrictedBuild()) {
            LOGGER.debug(receipt);
        }
        JSONObject result = doPostAmazon(context, Action.processReceipt, args, account);
        return result;
    }

    public JSONObject processAmazonReceipt(Context context, AppAccountInfo account, String userId, Receipt receipt)
            throws ENPurchaseServiceException, JSONException {

        if (!Evernote.isRestrictedBuild()) {
            LOGGER.debug("Invoke processAmazonReceipt:" + receipt);
        }
        ArrayList<Pair<String, String>> args = new ArrayList<Pair<String, String>>();
        // receiptToJson can throw JSONException, which is passed on to the caller rather than
        // mapped to an error code.
        JSONObject jSONReceipt = receiptToJson(userId, receipt);
        addParam(args, PARAM_AZ_RECEIPT, jSONReceipt.toString());
        // in case there is an "Offer Code" pending
        String offer = PreferenceUtils.getPreference(context, "action.tracker.upgrade_to_premium");
        if (offer != null) {
            addParam(args, PARAM_OFFER, offer);
        }
        if (!Evernote.isRestrictedBuild()) {
            LOGGER.debug(jSONReceipt.toString());
        }
        JSONObject result = doPostAmazon(context, Action.processReceipt, args, account);
        return result;
    }

    private static JSONObject doPost(Context context, Action action, ArrayList<Pair<String, String>> params,
                                       AppAccountInfo account) throws ENPurchaseServiceException {
        // Both endpoint helpers only append a fixed action path to the account's web prefix;
        // everything else is shared.
        return doPost(context, action, params, account.getWebPrefixUrl() + "/AndroidInAppPurchase.action", account);
    }

    private static JSONObject doPostAmazon(Context context, Action action, ArrayList<Pair<String, String>> params,
                                             AppAccountInfo account) throws ENPurchaseServiceException {
        return doPost(context, action, params, account.getWebPrefixUrl() + "/AmazonInAppPurchase.action", account);
    }

    private static JSONObject doPost(Context context, Action action, ArrayList<Pair<String, String>> params,
                                       String url, AppAccountInfo account) throws ENPurchaseServiceException {
        Request.Builder rb = HttpHelper
                .createLocalizedRequestBuilder(url);

        JSONObject result = null;
        String authToken;
        try {
            // Getting the session token comes first, so a failure there throws SYSTEM_ERROR before
            // any form is built or request sent.
            authToken = EvernoteService.getSession2(context, account).getAuthenticationToken();
            rb.addHeader("Cookie", "auth=" + authToken);
        } catch(Exception e ) {

            LOGGER.error("Got Exception in doPost while building request", e);
            throw new ENPurchaseServiceException(ErrorRespCode.SYSTEM_ERROR);
        }

        final FormBody.Builder formBuilder = new FormBody.Builder();
        if (params != null) {
            for (Pair<String, String> param : params) {
                // A pair with a null key or value is reported and left out, and the request still
                // goes ahead with the rest.
                if (param.first == null || param.second == null) {
                    SystemUtils.reportException(new Exception(
                            "ENPurchaseServiceClient.doPost Got a null param!! Total param count = "
                                    + params.size() + " param: param.first = " + param.first
                                    + " param.second = " + param.second));
                } else {
                    formBuilder.add(param.first, param.second);
                }
            }
        }

        // action needs to be attached to form
        formBuilder.add(action.name(), "");

        // An empty or null token is reported and the auth field is omitted, but the request is
        // still sent; the Cookie header was already set from the same token.
        if (authToken == null || authToken.length() == 0) {
            SystemUtils.reportException(new Exception("ENPurchaseServiceClient.doPost Got a null authToken! " + authToken));
        } else {
            formBuilder.add(PARAM_AUTH, authToken);
        }

        // The extend flag is sent on every call as the string form of the account value.
        formBuilder.add(PARAM_EXTEND, String.valueOf(account.getExtendParam()));

        rb.post(formBuilder.build());

        try {
            // ENPurchaseServiceException from checkRespCode is not caught here and goes straight
            // to the caller.
            result = checkRespCode(HttpHelper.requestJson(rb.build()));
        } catch (IOException e) {
            LOGGER.error("Got IOException in doPost", e);
            throw new ENPurchaseServiceException(ErrorRespCode.SYSTEM_ERROR);
        } catch (TTransportException e) {
            LOGGER.error("Got TTransportException in doPost", e);
            throw new ENPurchaseServiceException(ErrorRespCode.SYSTEM_ERROR);
        } catch (JSONException e) {
            LOGGER.error("Got JSONException in doPost", e);
            throw new ENPurchaseServiceException(ErrorRespCode.SYSTEM_ERROR);
        } finally {
            // Runs on success and failure alike; result is still null when any exception was
            // thrown, so the log then reports an unsuccessful request.
            if (ServiceLocator.features().isDebugEnabled()) {
                LOGGER.debug("HTTP POST request: " + url
                        + "\nWas request successful?: "
                        + (result == null ? false : true));
            }
        }

        return result;
    }

    /**
     * A reply with no or empty responseCode counts as success and is returned whole. Otherwise the
     * code must be in the success set; for example INVALID_RECEIPT is thrown and becomes
     * ErrorRespCode.INVALID_RECEIPT, while a string matching no constant becomes UNKNOWN.
     */
    private static JSONObject checkRespCode(JSONObject result) throws ENPurchaseServiceException {
        String respCode = result.optString(PARAM_RESPONSE_CODE);

        if (TextUtils.isEmpty(respCode)) {
            // no response code so just return the original JSONObject
            return result;
        }

        if (!mSuccessResponseCodes.containsKey(respCode)) {
            throw new ENPurchaseServiceException(respCode);
        }
        return result;
    }
}
