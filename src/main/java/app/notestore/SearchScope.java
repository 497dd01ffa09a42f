package app.notestore;

/**
 * Which notes a logged search ran over. Wire values are this file's choice (PERSONAL 1, BUSINESS 2).
 */
public enum SearchScope {
    PERSONAL(1),
    BUSINESS(2);

    private final int value;

    SearchScope(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    public static SearchScope findByValue(int value) {
        for (SearchScope v : values()) {
            if (v.value == value) {
                return v;
            }
        }
        return null;
    }
}
