/*
 * Posts in-app purchase operations to a server endpoint and turns the JSON replies into results or
 * BillingExceptions. The public methods build form fields, pick the Android or Amazon action path
 * under the account's service URL, and go through doPost. doPost sends the session's
 * authentication token both as a cookie and as a form field, and adds the operation name and the
 * extend flag. checkResponse then rejects any non-empty responseCode outside the allowed set.
 * receiptToJson separately converts an Amazon Receipt into JSON with no network call.
 */
package app.billing;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.amazon.inapp.purchasing.Receipt;
import com.amazon.inapp.purchasing.SubscriptionPeriod;
import com.evernote.client.EvernoteService;
import com.evernote.client.AppAccountInfo;
import com.evernote.thrift.transport.TTransportException;
import com.evernote.util.HttpHelper;
import app.http.HttpRequests;
import com.evernote.util.PreferenceUtils;
import com.evernote.util.ServiceLocator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import logging2.TagLogger;
import okhttp3.Request;
import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppBilling {
  /**
   * Each constant's name is posted as a form field with an empty value, so these names must match
   * what the endpoint expects.
   */
  enum Operation {
    getSkus, getPendingPurchase, completePurchase, cancelPendingPurchase, processReceipt
  }

  protected static final TagLogger log = TagLogger.forTag(InAppBilling.class.getSimpleName());

  public enum ResponseCode {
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
    SUBSCRIPTION_PENDING
  }

  // response codes that are not treated as errors
  private static final HashMap<String, String> allowedResponseCodes;

  static {
    // Only the keys matter; the values are null and the lookup uses containsKey. SUCCESS and
    // ALREADY_PREMIUM pass, and any other non-empty code raises a BillingException.
    allowedResponseCodes = new HashMap<String, String>();
    allowedResponseCodes.put(ResponseCode.SUCCESS.name(), null);
    allowedResponseCodes.put(ResponseCode.ALREADY_PREMIUM.name(), null);
  }

  // crawl through the response, checking for errors
  private static JSONObject checkResponse(JSONObject response) throws BillingException {

    // optString returns an empty string when responseCode is missing, so such a reply passes
    // unchecked. For example, a responseCode of BAD_SKU throws, while a reply with no code or with
    // ALREADY_PREMIUM is returned as is.
    String respCode = response.optString("responseCode");
    if (!TextUtils.isEmpty(respCode)) {
      if (!allowedResponseCodes.containsKey(respCode)) {
        throw new BillingException(respCode);
      }
    }
    return response;
  }

  /**
   * Posts to the Android In AppBilling API
   * @param operation - the action to perform
   * @param formData - form fields to post
   * @return - the server response
   * @throws BillingException
   */
  private static JSONObject postAndroidRequest(Context ctx, Operation operation,
                                               ArrayList<Pair<String, String>> formData,
                                               AppAccountInfo aai)
      throws BillingException {


    // The Android and Amazon posts differ only in the action path appended to the service URL.
    String postUrl = aai.getServiceUrl() + "/AndroidInAppPurchase.action";
    return doPost(ctx, operation, formData, postUrl, aai);
  }

  /**
   * Posts to the Amazon In AppBilling API
   * @param operation - the action to perform
   * @param formData - form fields to post
   * @return - the server response
   * @throws BillingException
   */
  private static JSONObject postAmazonRequest(Context ctx, Operation operation,
                                              ArrayList<Pair<String, String>> formData,
                                              AppAccountInfo aai)
      throws BillingException {


    String postUrl = aai.getServiceUrl() + "/AmazonInAppPurchase.action";
    return doPost(ctx, operation, formData, postUrl, aai);
  }

  /**
   * Returns the parsed and checked JSON reply. Failures while fetching the session token, and I/O,
   * transport or JSON errors, are logged and rethrown as BillingException with SYSTEM_ERROR. A
   * disallowed responseCode instead propagates the BillingException raised by checkResponse.
   */
  private static JSONObject doPost(Context ctx, Operation operation,
                                   ArrayList<Pair<String, String>> formData,
                                   String postUrl, AppAccountInfo aai)
      throws BillingException {

    boolean success = false;
    JSONObject postResp = null;
    String url = postUrl;
    String jwt = null;


    Request.Builder httpPost = HttpRequests.createBuilderForUrl(url);
    try {
      // The token is fetched before the form is built because it is sent twice, as the auth cookie
      // and as the auth form field. Any exception while getting it aborts the post.
      jwt = EvernoteService.getSession2(ctx, aai).getAuthenticationToken();
      httpPost.addHeader("Cookie", "auth=" + jwt);
    } catch (Exception e) {
      log.error("ENAndroidBilling:Got Exception in doPost while building request", e);
      throw new BillingException(ResponseCode.SYSTEM_ERROR);
    }

    FormBody.Builder builder=new FormBody.Builder();

    // Caller fields go first and the core fields are appended after them. A null formData sends
    // only the core fields.
    if (formData != null) {
      // build up the form using the provided data
      for (Pair<String, String> partDef : formData) {
        builder.add(partDef.first, partDef.second);
      }
    }

    // populate required core parts
    builder.add(operation.name(), "");
    builder.add("auth", jwt);
    builder.add("extend", String.valueOf(aai.getExtendParam()));

    httpPost.post(builder.build());

    try {
      postResp = checkResponse(HttpHelper.requestJson(httpPost.build()));
      success=true;
    } catch (IOException e) {
      log.error("ENAndroidBilling:Got IOException in doPost", e);
      throw new BillingException(ResponseCode.SYSTEM_ERROR);
    } catch (TTransportException e) {
      log.error("ENAndroidBilling:Got TTransportException in doPost", e);
      throw new BillingException(ResponseCode.SYSTEM_ERROR);
    } catch (JSONException e) {
      log.error("ENAndroidBilling:Got JSONException in doPost", e);
      throw new BillingException(ResponseCode.SYSTEM_ERROR);
    } finally {
      if (ServiceLocator.features().isDebugLoggingEnabled()) {
        // This runs in finally, so it also logs when an exception is being rethrown. In that case
        // postResp is null and the message reports false.
        log.debug("HTTP POST request: " + url + "\nWas request successful?: " + (postResp == null ? false : success));
      }
    }

    return postResp;
  }

  /**
   * Asks the Android endpoint for a pending transaction for the sku. Returns pendingTransactionId,
   * or an empty string when the reply lacks it.
   */
  public static String getPendingPurchase(Context ctx, AppAccountInfo aai, String sku)
      throws BillingException {

    log.info("ENAndroidBilling:invokeGetPendingPurchase sku:" + sku);
    ArrayList<Pair<String, String>> formData = new ArrayList<Pair<String, String>>();
    formData.add(Pair.create("sku", sku));
    JSONObject ret = postAndroidRequest(ctx, Operation.getPendingPurchase, formData, aai);
    String pendingTxnId = ret.optString("pendingTransactionId");
    log.debug("ENAndroidBilling: Pending txnId:" + pendingTxnId);
    return pendingTxnId;
  }

  /**
   * Posts the receipt string to the Amazon endpoint as processReceipt, adds the stored offer
   * preference when one exists, and returns the checked reply.
   */
  public static JSONObject processAmazonReceipt(Context ctx,
                                                AppAccountInfo aai, String receipt)
      throws BillingException, JSONException {

    log.debug("ENAndroidBilling:Invoke processAmazonReceipt:" + receipt);
    ArrayList<Pair<String, String>> formData = new ArrayList<Pair<String, String>>();
    formData.add(Pair.create("receipt", receipt));

    String offerString = PreferenceUtils.getPreference(ctx, "action.tracker.upgrade_to_premium");

    if (offerString != null) {
      formData.add(Pair.create("offer", offerString));
    }
    return postAmazonRequest(ctx, Operation.processReceipt, formData, aai);
  }

  /**
   * Follows the same flow as the Amazon variant, but sends the signed data and signature to the
   * Android endpoint as completePurchase.
   */
  public static JSONObject processGoogleReceipt(Context ctx,
                                                AppAccountInfo aai,
                                                String signedData, String sig)
      throws BillingException, JSONException {

    log.debug("Invoke processGoogleReceipt signedData =" + signedData +
        " signature =" + sig);
    ArrayList<Pair<String, String>> formData = new ArrayList<Pair<String, String>>();
    formData.add(Pair.create("signedData", signedData));
    formData.add(Pair.create("signature", sig));

    String offerString = PreferenceUtils.getPreference(ctx, "action.tracker.upgrade_to_premium");

    if (offerString != null) {
      formData.add(Pair.create("offer", offerString));
    }

    return postAndroidRequest(ctx,Operation.completePurchase, formData, aai);
  }

  /**
   * Convert the given receipt to a {@link org.json.JSONObject}
   */
  public static JSONObject receiptToJson(String userId, Receipt receipt) throws JSONException {
    // Subscription dates are stored as millisecond timestamps from getTime, each only when
    // present. With no period the key is omitted, and a period with no dates writes an empty
    // object.
    final JSONObject json = new JSONObject();
    json.put("userId", userId);
    json.put("itemType", receipt.getItemType());
    json.put("sku", receipt.getSku());
    json.put("token", receipt.getPurchaseToken());

    if (receipt.getSubscriptionPeriod() != null) {
      SubscriptionPeriod subscriptionPeriod = receipt.getSubscriptionPeriod();
      final JSONObject periodJson = new JSONObject();
      if (subscriptionPeriod.getStartDate() != null)
        periodJson.put("startDate", subscriptionPeriod.getStartDate().getTime());
      if (subscriptionPeriod.getEndDate() != null)
        periodJson.put("endDate", subscriptionPeriod.getEndDate().getTime());
      json.put("subscriptionPeriod", periodJson);
    }

    return json;
  }
}
