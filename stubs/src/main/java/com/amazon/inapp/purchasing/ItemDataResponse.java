// Stands for the app-store in-app purchasing SDK's ItemDataResponse (not served): the answer to an
// item data request.
package com.amazon.inapp.purchasing;

import java.util.Map;

/**
 * The answer to an item data request: the catalogue items by sku.
 */
public class ItemDataResponse {

    public enum ItemDataRequestStatus {
        SUCCESSFUL,
        SUCCESSFUL_WITH_UNAVAILABLE_SKUS,
        FAILED
    }

    private final String mRequestId;
    private final ItemDataRequestStatus mStatus;
    private final Map<String, Item> mItemData;

    public ItemDataResponse(String requestId, ItemDataRequestStatus status, Map<String, Item> itemData) {
        mRequestId = requestId;
        mStatus = status;
        mItemData = itemData;
    }

    public String getRequestId() {
        return mRequestId;
    }

    public ItemDataRequestStatus getItemDataRequestStatus() {
        return mStatus;
    }

    public Map<String, Item> getItemData() {
        return mItemData;
    }
}
