/*
 * Swaps the billing services for fakes: init runs the base setup first, then replaces the service
 * binder and purchase client, and locating the Google billing service ignores the binder and
 * returns a new FakeInAppBillingService.
 */
package com.evernote.billing.fakes;

import android.os.IBinder;

import com.evernote.util.AppServices;

import vending.InAppBillingService;

public class FakeBillingGlobal extends AppServices {

  public static final AppServices INSTANCE = new FakeBillingGlobal();

  private FakeBillingGlobal() {
    // purposely empty
  }

  @Override
  public synchronized void init() {
    super.init();
    mServiceBinder = new FakeServiceBinderImpl();
    mPurchaseServiceClient = new FakeENPurchaseServiceClient();
  }


  @Override
  public InAppBillingService locateGoogleInAppBillingService(IBinder service) {
    return new FakeInAppBillingService();
  }

}
