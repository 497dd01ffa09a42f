/*
 * Runs a purchase of one internal sku with no screen of its own, and finishes when it cannot
 * proceed. createIntent puts the sku and an optional offer code into the intent, and onCreate
 * reads them and obtains a billing fragment. onStart subscribes to the fragment's price events,
 * and each price map that arrives starts the purchase if the billing provider knows a matching
 * sku. onStop cancels the subscription, and activity results and dialogs go to the billing
 * fragment.
 */
package com.evernote.billing;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.billing.prices.Price;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.util.SystemUtils;

import io.reactivex.disposables.Disposable;

import java.util.Map;

import io.reactivex.functions.Consumer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * This {@link android.app.Activity Activity} starts the purchase of an internal sku. It does not
 * display any content of its own.
 */
public class TransparentBillingActivity extends BetterFragmentActivity {
    /**
     * These extra keys are private, so createIntent is the way to fill them.
     */
    private static final String INTERNAL_SKU_TO_PURCHASE_EXTRA = "INTERNAL_SKU_TO_PURCHASE_EXTRA";
    private static final String OFFER_CODE_EXTRA = "OFFER_CODE_EXTRA";
    BillingFragmentInterface mBillingFragment;
    private Disposable mDisposable;
    private String mRequestedInternalSku;

    @Override
    public Dialog buildDialog(int which) {
        // Delegates to the billing fragment, so this relies on onCreate having set it.
        return mBillingFragment.buildDialog(which);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Purchase results reach the billing fragment through here; the null check covers an
        // onCreate that found no fragment.
        if (mBillingFragment != null) {
            mBillingFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRequestedInternalSku = getIntent().getStringExtra(INTERNAL_SKU_TO_PURCHASE_EXTRA);
        String offerCode = getIntent().getStringExtra(OFFER_CODE_EXTRA);
        // A null or empty sku finishes the activity at once; rethrowOrReport decides whether the
        // IllegalArgumentException is thrown or only reported.
        if (TextUtils.isEmpty(mRequestedInternalSku)) {
            finish();
            SystemUtils.rethrowOrReport(new IllegalArgumentException("No internal SKU found, exiting."));
            return;
        }

        // A null offer code is passed on unchanged.
        mBillingFragment = BillingUtil.getBillingFragment(this, savedInstanceState,
                getAccount(), offerCode);

        if (mBillingFragment == null) {
            finish();
            LOGGER.warn("No billing provider found! Finishing activity");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The subscription is made on every start, so after a stop and restart a new price map
        // starts the purchase check again.
        mDisposable = mBillingFragment.observePriceEvents()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Map<String, Price>>() {
                    @Override
                    public void accept(Map<String, Price> prices) throws Exception {
                        // The provider sku is looked up only to check that a mapping exists;
                        // purchaseItem still receives the internal sku, and a missing mapping
                        // finishes the activity without a purchase.
                        final String billingProviderSku = getAccount().getBillingUtil()
                                .getBillingProviderSku(mRequestedInternalSku);
                        if (billingProviderSku != null) {
                            mBillingFragment.purchaseItem(mRequestedInternalSku, TransparentBillingActivity.this);
                        } else {
                            finish();
                        }
                    }
                });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Disposing here keeps price maps from starting a purchase while the activity is stopped.
        if (mDisposable != null) {
            mDisposable.dispose();
            mDisposable = null;
        }
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }

    /**
     * Creates a new {@link Intent Intent} for launching this {@link android.app.Activity Activity}
     *
     * @param context               The context to reference.
     * @param internalSkuToPurchase The internal sku that should be purchased.
     * @param offerCode             The offer code related to the internal sku.
     * @return A new {@link Intent Intent}
     */
    public static Intent createIntent(
            Context context,
            @NonNull String internalSkuToPurchase,
            @Nullable String offerCode) {
        // Stores the extras under the keys onCreate reads; an empty sku makes onCreate finish the
        // activity.
        return new Intent(context, TransparentBillingActivity.class)
                .putExtra(INTERNAL_SKU_TO_PURCHASE_EXTRA, internalSkuToPurchase)
                .putExtra(OFFER_CODE_EXTRA, offerCode);
    }
}
