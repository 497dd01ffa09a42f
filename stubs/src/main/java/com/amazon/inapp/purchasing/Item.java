// Stands for the app-store in-app purchasing SDK's Item (not served): an item of the store's catalogue.
package com.amazon.inapp.purchasing;

/**
 * An item of the app store's catalogue.
 */
public class Item {

    public enum ItemType {
        CONSUMABLE,
        ENTITLED,
        SUBSCRIPTION
    }

    private final String mSku;
    private final ItemType mItemType;
    private final String mPrice;
    private final String mTitle;
    private final String mDescription;

    public Item(String sku, String price, ItemType itemType, String title, String description) {
        mSku = sku;
        mPrice = price;
        mItemType = itemType;
        mTitle = title;
        mDescription = description;
    }

    public String getSku() {
        return mSku;
    }

    public ItemType getItemType() {
        return mItemType;
    }

    public String getPrice() {
        return mPrice;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }
}
