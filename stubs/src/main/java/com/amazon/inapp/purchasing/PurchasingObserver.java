// Stands for the app-store in-app purchasing SDK's PurchasingObserver (not served): receives the
// purchasing service's answers.
package com.amazon.inapp.purchasing;

/**
 * Receives the answers of the app store's purchasing service.
 */
public interface PurchasingObserver {

    void onSdkAvailable(boolean isSandboxMode);

    void onItemDataResponse(ItemDataResponse itemDataResponse);

    void onPurchaseResponse(PurchaseResponse purchaseResponse);
}
