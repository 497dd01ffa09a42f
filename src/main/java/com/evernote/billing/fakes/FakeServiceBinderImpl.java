/*
 * Intercepts binding to the Google billing service: for that action it reports a connection
 * without binding anything, and every other intent goes to the real Context.bindService.
 */
package com.evernote.billing.fakes;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.Looper;

import com.evernote.ServiceBinder;

public class FakeServiceBinderImpl implements ServiceBinder {

  private Handler mHandler = new Handler(Looper.getMainLooper());

  @Override
  public boolean bindService(Context context, final Intent serviceIntent, final ServiceConnection conn, int flags) {
    if ("com.android.vending.billing.InAppBillingService.BIND".equals(serviceIntent.getAction())) {
      // fake service connection
      mHandler.post(new Runnable() {
        public void run() {
          // Posted rather than called directly, so the callback arrives after bindService returns,
          // as it does with a real bind.
          conn.onServiceConnected(null, null);
        }});
      return true;
    } else {
      return context.bindService(serviceIntent, conn, flags);
    }
  }

}
