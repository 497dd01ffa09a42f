// Stands for the app-store in-app purchasing SDK's Receipt (not served): the receipt of a purchase.
package com.amazon.inapp.purchasing;

/**
 * The receipt of a purchase.
 */
public class Receipt {

    private final String mSku;
    private final Item.ItemType mItemType;
    private final String mPurchaseToken;
    private final SubscriptionPeriod mSubscriptionPeriod;

    public Receipt(String sku, Item.ItemType itemType, String purchaseToken, SubscriptionPeriod subscriptionPeriod) {
        mSku = sku;
        mItemType = itemType;
        mPurchaseToken = purchaseToken;
        mSubscriptionPeriod = subscriptionPeriod;
    }

    public String getSku() {
        return mSku;
    }

    public Item.ItemType getItemType() {
        return mItemType;
    }

    public String getPurchaseToken() {
        return mPurchaseToken;
    }

    public SubscriptionPeriod getSubscriptionPeriod() {
        return mSubscriptionPeriod;
    }
}
