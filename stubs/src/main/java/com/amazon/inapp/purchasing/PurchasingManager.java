// Stands for the app-store in-app purchasing SDK's PurchasingManager (not served): no store behind it,
// so item requests fail and purchases fail without a receipt (unpaid).
package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the app store's purchasing service, which is not part of this build. There is no
 * store behind it: item data requests fail and purchase requests fail without a receipt, so
 * nothing is ever bought. Answers are posted to the main thread, as the store posts them.
 */
public final class PurchasingManager {

    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    private static volatile PurchasingObserver sObserver;

    private PurchasingManager() {
    }

    public static void registerObserver(final PurchasingObserver observer) {
        sObserver = observer;
        if (observer != null) {
            sHandler.post(new Runnable() {
                @Override
                public void run() {
                    observer.onSdkAvailable(false);
                }
            });
        }
    }

    public static String initiateItemDataRequest(Set<String> skus) {
        final String requestId = UUID.randomUUID().toString();
        final PurchasingObserver observer = sObserver;
        if (observer != null) {
            sHandler.post(new Runnable() {
                @Override
                public void run() {
                    observer.onItemDataResponse(new ItemDataResponse(requestId,
                            ItemDataResponse.ItemDataRequestStatus.FAILED, Collections.<String, Item>emptyMap()));
                }
            });
        }
        return requestId;
    }

    public static String initiatePurchaseRequest(String sku) {
        final String requestId = UUID.randomUUID().toString();
        final PurchasingObserver observer = sObserver;
        if (observer != null) {
            sHandler.post(new Runnable() {
                @Override
                public void run() {
                    observer.onPurchaseResponse(new PurchaseResponse(requestId, null,
                            PurchaseResponse.PurchaseRequestStatus.FAILED, null));
                }
            });
        }
        return requestId;
    }
}
