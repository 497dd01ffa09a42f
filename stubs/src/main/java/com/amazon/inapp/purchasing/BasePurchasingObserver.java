// Stands for the app-store in-app purchasing SDK's BasePurchasingObserver (not served): an observer
// that ignores every answer it does not override.
package com.amazon.inapp.purchasing;

import android.content.Context;

/**
 * An observer that ignores every answer it does not override.
 */
public abstract class BasePurchasingObserver implements PurchasingObserver {

    private final Context mContext;

    public BasePurchasingObserver(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    @Override
    public void onSdkAvailable(boolean isSandboxMode) {
    }

    @Override
    public void onItemDataResponse(ItemDataResponse itemDataResponse) {
    }

    @Override
    public void onPurchaseResponse(PurchaseResponse purchaseResponse) {
    }
}
