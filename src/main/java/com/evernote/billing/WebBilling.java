/*
 * Supplies web prices and starts the web purchase flow. observePriceEvents fetches the
 * SKU-to-price map on an IO thread, pushes it on the main thread into a BehaviorRelay shared
 * through ObjectCache, and marks prices as loaded. purchaseItem refuses to run until that load has
 * arrived, then picks an item code and starts WebActivity for a result. onActivityResult closes
 * the calling activity when that screen returns anything but a cancel.
 */
package com.evernote.billing;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.evernote.billing.prices.Price;
import com.evernote.client.Account2;
import com.evernote.ui.WebActivity;
import com.evernote.util.ToastUtils;
import com.jakewharton.rxrelay2.BehaviorRelay;

import java.util.Map;

import cache.ObjectCache;

import io.reactivex.Observable;

import com.evernote.android.arch.rx.scheduler.Schedulers;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.functions.Consumer;

import logging2.TagLogger;

/**
 * Fetches web prices and launches the web purchase flow.
 */
public class WebBilling implements BillingFragmentInterface {
  protected static final TagLogger LOGGER = TagLogger.forTag(WebBilling.class.getSimpleName());

  private Account2 mAccount;

  private Activity mActivity;

  private String mItemCode;

  private String mOfferCode;

  /**
   * Replays the latest price map to each new subscriber; obtained lazily in observePriceEvents.
   */
  private BehaviorRelay<Map<String, Price>> mSkuMapSubject;

  /**
   * Set only when a price map is delivered; purchaseItem checks it before starting any purchase.
   */
  protected boolean mLoaded;

  private static final String WEB_BILLING_BEHAVIOR_RELAY = "WEB_BILLING_BEHAVIOR_RELAY";

  public WebBilling(String offerCode, Account2 account) {
    mOfferCode = offerCode;
    mAccount = account;
  }

  @Override
  public Observable<Map<String, Price>> observePriceEvents() {
    // Reuses the relay stored under WEB_BILLING_BEHAVIOR_RELAY when there is one, so later
    // subscribers still get the last map; a new relay is created and stored only when the cache
    // has none.
    if (mSkuMapSubject == null) {
      mSkuMapSubject = (BehaviorRelay<Map<String, Price>>) ObjectCache.get(WEB_BILLING_BEHAVIOR_RELAY);
      if (mSkuMapSubject == null) {
        mSkuMapSubject = BehaviorRelay.create();
        ObjectCache.put(WEB_BILLING_BEHAVIOR_RELAY, mSkuMapSubject);
      }
    }

    // Each call starts a fresh fetch while the relay is returned at once; the map reaches the
    // relay on the main thread when the fetch completes.
    mAccount.getBillingUtil().fetchWebSkuToPriceMap()
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Map<String, Price>>() {
      @Override
      public void accept(Map<String, Price> skuToPriceMap) throws Exception {
        mLoaded = true;
        mSkuMapSubject.accept(skuToPriceMap);
      }
    });
    return mSkuMapSubject;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // noinspection SwitchStatementWithoutDefaultBranch
    switch (requestCode) {
      // request code of the web purchase activity started in purchaseItem
      case 34215:
        // Any result other than RESULT_CANCELED, such as RESULT_OK, closes the activity that
        // started the purchase; a cancel leaves it open so the user can choose again.
        if (mActivity != null && resultCode != Activity.RESULT_CANCELED) {
          mActivity.finish();
        }
        break;
    }
  }

  @Override
  public Dialog buildDialog(int id) {
    return null;
  }

  @Override
  public void purchaseItem(String internalSku, final Activity activity) {
    if (!mLoaded) {
      ToastUtils.showLongText("Please wait until the app is connected to our servers.");
      return;
    }

    mActivity = activity;

    String itemCode;
    // An item code set through setItemCode wins over the one derived from the internal SKU.
    if (!TextUtils.isEmpty(mItemCode)) {
      itemCode = mItemCode;
    } else {
      itemCode = BillingUtil.getWebBillingItemCode(internalSku);
    }

    LOGGER.debug("purchaseItem - internalSku = " + internalSku + "; itemCode = " + itemCode);
    if (mActivity != null) {
      // Request code 34215 must match the case handled in onActivityResult.
      mActivity.startActivityForResult(WebActivity.createUpgradeIntentWithOffer(mAccount, activity, itemCode, mOfferCode), 34215);
    } else {
      LOGGER.warn("purchaseItem - activity is null so unable to proceed with purchase");
    }
  }

  public void setItemCode(@Nullable final String itemCode) {
    if (TextUtils.isEmpty(itemCode)) {
      LOGGER.warn("setItemCode - itemCode is empty; aborting");
    }

    LOGGER.debug("setItemCode - setting item code = " + itemCode);
    mItemCode = itemCode;
  }

  @Override
  public void updateOfferCode(@Nullable String newOfferCode) {
    if (TextUtils.isEmpty(newOfferCode)) {
      LOGGER.warn("updateOfferCode - newOfferCode is empty; aborting");
    }

    LOGGER.debug("updateOfferCode - setting offer code = " + newOfferCode);
    mOfferCode = newOfferCode;
  }
}
