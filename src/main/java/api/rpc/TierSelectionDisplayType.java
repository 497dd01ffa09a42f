/*
 * Maps the two display types to the wire integers 1 and 2; findByValue() reverses getValue() and
 * returns null for any other integer, such as 0 or 3.
 */
package api.rpc;

public enum TierSelectionDisplayType {
    REGULAR_TSD(1),
    TARGETED_UPSELL(2);

    private final int value;

    private TierSelectionDisplayType(int value) {
        this.value = value;
    }

    public static TierSelectionDisplayType findByValue(int value) {
        switch (value) {
            case 1:
                return REGULAR_TSD;
            case 2:
                return TARGETED_UPSELL;
            default:
                return null;
        }
    }

    public int getValue() {
        return this.value;
    }
}
