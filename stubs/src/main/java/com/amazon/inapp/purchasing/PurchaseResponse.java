// Stands for the app-store in-app purchasing SDK's PurchaseResponse (not served): the answer to a
// purchase request.
package com.amazon.inapp.purchasing;

/**
 * The answer to a purchase request; the receipt is null unless the purchase succeeded.
 */
public class PurchaseResponse {

    public enum PurchaseRequestStatus {
        SUCCESSFUL,
        FAILED,
        INVALID_SKU,
        ALREADY_ENTITLED
    }

    private final String mRequestId;
    private final String mUserId;
    private final PurchaseRequestStatus mStatus;
    private final Receipt mReceipt;

    public PurchaseResponse(String requestId, String userId, PurchaseRequestStatus status, Receipt receipt) {
        mRequestId = requestId;
        mUserId = userId;
        mStatus = status;
        mReceipt = receipt;
    }

    public String getRequestId() {
        return mRequestId;
    }

    public String getUserId() {
        return mUserId;
    }

    public PurchaseRequestStatus getPurchaseRequestStatus() {
        return mStatus;
    }

    public Receipt getReceipt() {
        return mReceipt;
    }
}
