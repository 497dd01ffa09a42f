package com.evernote.billing.fakes;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stands in for the store's purchase screen when the fake billing service is in use. It takes the
 * SKU that the last buy intent asked for and answers as if the user had cancelled: nothing is
 * bought, and no purchase data is returned.
 */
public class FakeGoogleBillingActivity extends Activity {

  /**
   * The SKU of the most recent buy intent, set by FakeInAppBillingService.getBuyIntent.
   */
  public static String sLastRequstedSku;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Intent data = new Intent();
    // 1: the store's "user cancelled" response code
    data.putExtra("RESPONSE_CODE", 1);
    setResult(RESULT_CANCELED, data);
    finish();
  }
}
