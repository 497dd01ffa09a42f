package com.evernote.billing;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import androidx.annotation.Nullable;

import com.evernote.billing.prices.Price;

import java.util.Map;

import io.reactivex.Observable;

/**
 * A way to buy a subscription (a store's billing fragment, or the web checkout): its prices, the
 * purchase, and the results and dialogs it gets from the screen hosting it.
 */
public interface BillingFragmentInterface {

    /**
     * The prices by SKU, as they become known.
     */
    Observable<Map<String, Price>> observePriceEvents();

    void purchaseItem(String internalSku, Activity activity);

    void updateOfferCode(@Nullable String newOfferCode);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    Dialog buildDialog(int id);
}
