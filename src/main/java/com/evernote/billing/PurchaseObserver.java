package com.evernote.billing;

import android.app.Activity;
import android.os.Handler;

import logging2.TagLogger;

/**
 * Base for listeners of in-app purchase state changes, delivered through postPurchaseStateChange.
 */
public abstract class PurchaseObserver
{
  protected static final TagLogger LOGGER = TagLogger.forClass(PurchaseObserver.class);

  protected final Activity mActivity;
  private final Handler mHandler;

  /**
   * 
   * @param activity 
   * @param handler The Handler used to deliver purchase state changes; may be null
   */
  public PurchaseObserver(Activity activity, Handler handler)
  {
    mActivity = activity;
    mHandler = handler;
  }

  /**
   * With a Handler, the callback is queued and runs later on that Handler's thread. Without one,
   * it runs at once on the caller's thread. The arguments are final so the Runnable can capture
   * them.
   */
  void postPurchaseStateChange(final Consts.PurchaseState purchaseState, final String itemId, final int quantity,
                             final long purchaseTime, final String developerPayload, final String responseCode)
  {
    if (mHandler != null)
    {
      mHandler.post(new Runnable()
      {
        public void run()
        {
          onPurchaseStateChange(purchaseState, itemId, quantity, purchaseTime,
              developerPayload, responseCode);
        }
      });
    }
    else
    {
      onPurchaseStateChange(purchaseState, itemId, quantity, purchaseTime,
          developerPayload, responseCode);
    }

  }

  public abstract void onError(Exception e);

  /**
   * Called when the state of an in-app purchase changes.
   * @param purchaseState the new state of the purchase
   * @param sku identifier for in-app item product
   * @param quantity 
   * @param purchaseTime 
   * @param developerPayload 
   * @param responseCode 
   */
  public abstract void onPurchaseStateChange(Consts.PurchaseState purchaseState,
      String sku, int quantity, long purchaseTime, String developerPayload, String responseCode);

}
