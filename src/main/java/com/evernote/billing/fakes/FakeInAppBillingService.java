/*
 * Answers Google in-app billing calls locally. Billing is always reported supported, SKU details
 * come back as zero-priced subscriptions built for each requested SKU, and the buy intent opens
 * FakeGoogleBillingActivity, with the requested SKU passed through a static field.
 */
package com.evernote.billing.fakes;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.evernote.Evernote;
import com.evernote.billing.Consts;

import app.common.support.PendingIntentFlags;

import java.util.ArrayList;

import vending.InAppBillingService;

import org.json.JSONObject;

@SuppressWarnings("nls")
public class FakeInAppBillingService implements InAppBillingService {

  @Override
  public IBinder asBinder() {
    return null;
  }

  @Override
  public int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException {
    // Returns the ordinal of RESULT_OK for every API version, package and type.
    return Consts.ResponseCode.RESULT_OK.ordinal();
  }

  @Override
  public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException {
    Bundle result = new Bundle();
    result.putInt("RESPONSE_CODE", Consts.ResponseCode.RESULT_OK.ordinal());

    ArrayList<String> detailsJsonList = new ArrayList<String>();
    try {
      // A missing ITEM_ID_LIST yields an empty DETAILS_LIST rather than an error; a null
      // skusBundle ends in a RuntimeException from the catch below.
      final ArrayList<String> list = skusBundle.getStringArrayList("ITEM_ID_LIST");
      if (list != null) {
        for (String sku: list) {
          JSONObject o = new JSONObject();
          // These keys match the ones GooglePrice reads, so each entry parses into a price of
          // $0.00 with 0 micros in USD.
          o.put("productId", sku);
          o.put("type", "subs");
          o.put("price", "$0.00");
          o.put("price_amount_micros", 0);
          o.put("price_currency_code", "USD");
          o.put("title", "Fake Premium");
          o.put("description", "Fake description");
          detailsJsonList.add(o.toString());
        }
      }
    } catch (Throwable t) {
      throw new RuntimeException(t);
    }
    result.putStringArrayList("DETAILS_LIST", detailsJsonList);
    return result;
  }

  @Override
  public Bundle getBuyIntent(int billingVersion, final String packageName, String sku, final String itemType, final String developerPayload) throws RemoteException {
    
    Bundle out = new Bundle();
    // The pending intent carries no extras, so the SKU reaches the activity only through this
    // static field, and a later call overwrites it.
    FakeGoogleBillingActivity.sLastRequstedSku = sku;
    int code = 0;
    out.putInt("RESPONSE_CODE", code);
    
    // the buy intent opens the fake billing activity
    final Intent i = new Intent(Evernote.getAppContext(), FakeGoogleBillingActivity.class);
    // FLAG_CANCEL_CURRENT cancels any earlier pending intent for this same activity intent before
    // the new one is made.
    PendingIntent pi = PendingIntent.getActivity(Evernote.getAppContext(), 0, i, PendingIntentFlags.withMutability(PendingIntent.FLAG_CANCEL_CURRENT, true));
    out.putParcelable("BUY_INTENT", pi);
    return out;
  }

  @Override
  public Bundle getPurchases(int billingVersion, final String packageName, final String type, final String continuationToken) throws RemoteException {
    throw new UnsupportedOperationException("not implemented yet");
  }

  @Override
  public int consumePurchase(final int billingVersion, final String package_name, final String purchaseToken)
      throws RemoteException {
    // NOT IMPLEMENTED YET
    return 0;
  }

}
