/*
 * Answers purchase-server calls locally. Completing a purchase returns a fixed success reply
 * without contacting a server, a pending-purchase lookup returns a random UUID, and both Amazon
 * receipt paths throw UnsupportedOperationException.
 */
package com.evernote.billing.fakes;

import android.content.Context;
import android.widget.Toast;

import com.amazon.inapp.purchasing.Receipt;
import com.evernote.Evernote;
import com.evernote.billing.Consts;
import com.evernote.billing.ENPurchaseServiceClient;
import com.evernote.billing.ENPurchaseServiceException;
import com.evernote.client.AppAccountInfo;
import com.evernote.util.ToastUtils;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import logging2.TagLogger;

public class FakeENPurchaseServiceClient extends ENPurchaseServiceClient {

  protected static final TagLogger LOGGER = TagLogger.forClass(FakeENPurchaseServiceClient.class);

  @Override
  public JSONObject invokeCompletePurchase(Context context, AppAccountInfo accountInfo,
      String serverUrl, String signedData, String sku)
      throws ENPurchaseServiceException {
    LOGGER.debug("fake: invokeCompletePurchase account = " + accountInfo.getAccount() + " sku = " + sku);
    // The reply always holds the same two keys, purchaseState PURCHASED and responseCode SUCCESS,
    // whatever signedData or sku was passed.
    JSONObject o = new JSONObject();
    try {
      o.put("purchaseState", Consts.PurchaseState.PURCHASED.name());
      o.put("responseCode", "SUCCESS");
    } catch (JSONException e) {
      // JSONObject.put throws only for a null name or a non-finite number, so this branch is not
      // reached with the constant strings above.
      throw new RuntimeException("JSON EXCEPTION IN FAKE CLIENT", e);
    }
    // The toast tells the user that no account upgrade happens, since no server is contacted.
    ToastUtils.showText("Fake purchase completed for " + accountInfo.getUsername() + "! (Account will not be upgraded.)", Toast.LENGTH_LONG);
    return o;
  }

  @Override
  public JSONObject processAmazonReceipt(Context context, AppAccountInfo accountInfo, String userId, Receipt receipt)
      throws ENPurchaseServiceException, JSONException {
    throw new UnsupportedOperationException("NOT SUPPORTED YET");
  }

  @Override
  public String invokeGetPendingPurchase(Context context, AppAccountInfo accountInfo, String packageName)
      throws ENPurchaseServiceException {
    // A new random UUID on each call, so two lookups never return the same pending-purchase value.
    return UUID.randomUUID().toString();
  }

  @Override
  public JSONObject processAmazonSavedReceipt(Context context, AppAccountInfo accountInfo, String userId)
      throws ENPurchaseServiceException {
    // The user id is logged only outside restricted builds, and the call throws in both cases.
    if (!Evernote.isRestrictedBuild()) {
      LOGGER.debug("Invoke processAmazonSavedReceipt:" + userId);  //NOSONAR
    }

    throw new UnsupportedOperationException("NOT SUPPORTED YET");
  }
}
