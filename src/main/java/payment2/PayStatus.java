package payment2;

/**
 * Result statuses of the wallet payment service, with the memo it gives each.
 */
public enum PayStatus {
    SUCCEEDED(9000, "payment succeeded"),
    PROCESSING(8000, "payment is being processed"),
    FAILED(4000, "payment failed"),
    REPEATED(5000, "repeated request"),
    CANCELED(6001, "payment canceled"),
    NETWORK_ERROR(6002, "network error"),
    UNKNOWN(6004, "payment result unknown");

    public final int code;
    public final String memo;

    PayStatus(int code, String memo) {
        this.code = code;
        this.memo = memo;
    }

    /**
     * A code that matches no status gives UNKNOWN.
     */
    public static PayStatus fromCode(int code) {
        for (PayStatus status : values()) {
            if (status.code == code) {
                return status;
            }
        }
        return UNKNOWN;
    }
}
