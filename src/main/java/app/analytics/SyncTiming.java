package app.analytics;

/**
 * findByValue maps only 0 and 1. Any other code returns null.
 */
public enum SyncTiming {
    IMMEDIATE(0),
    SUITABLE(1);

    private final int value;

    private SyncTiming(int value) {
        this.value = value;
    }

    /**
     * Finds the SyncTiming constant with the given integer value.
     * @return null if the value is not found.
     */
    public static SyncTiming findByValue(int value) { 
        switch (value) {
            case 0:
                return IMMEDIATE;
            case 1:
                return SUITABLE;
            default:
                return null;
        }
    }

    public int getValue() {
        return value;
    }
}
