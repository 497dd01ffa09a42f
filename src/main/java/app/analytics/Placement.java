package app.analytics;

/**
 * Where a message of the communication engine is shown. findByValue maps only 0 to 2. Any other
 * code returns null.
 */
public enum Placement {
    FULLSCREEN(0),
    BANNER(1),
    CARD(2);

    private final int value;

    private Placement(int value) {
        this.value = value;
    }

    /**
     * Finds the Placement constant with the given integer value.
     * @return null if the value is not found.
     */
    public static Placement findByValue(int value) {
        switch (value) {
            case 0:
                return FULLSCREEN;
            case 1:
                return BANNER;
            case 2:
                return CARD;
            default:
                return null;
        }
    }

    public int getValue() {
        return value;
    }
}
