package com.evernote.billing;

/**
 * Constants of the Google Play billing service.
 */
public class Consts {

    /**
     * Response codes of the Play billing service; a code is the constant's ordinal, so the order
     * must follow the Play codes.
     */
    public enum ResponseCode {
        RESULT_OK,
        RESULT_USER_CANCELED,
        RESULT_SERVICE_UNAVAILABLE,
        RESULT_BILLING_UNAVAILABLE,
        RESULT_ITEM_UNAVAILABLE,
        RESULT_DEVELOPER_ERROR,
        RESULT_ERROR,
        RESULT_ITEM_ALREADY_OWNED,
        RESULT_ITEM_NOT_OWNED;

        /**
         * A code outside the known range gives RESULT_ERROR.
         */
        public static ResponseCode valueOf(int index) {
            ResponseCode[] values = ResponseCode.values();
            if (index < 0 || index >= values.length) {
                return RESULT_ERROR;
            }
            return values[index];
        }
    }

    /**
     * The state of a purchase, as the server names it in "purchaseState".
     */
    public enum PurchaseState {
        PURCHASED,
        CANCELED,
        REFUNDED,
        PENDING
    }
}
