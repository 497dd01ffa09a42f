package app.notestore;

/**
 * The order a note search asks the service to sort its results by (NoteFilter.order).
 */
public enum NoteSortOrder {
    UPDATED(2);

    private final int value;

    NoteSortOrder(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    public static NoteSortOrder findByValue(int value) {
        for (NoteSortOrder v : values()) {
            if (v.value == value) {
                return v;
            }
        }
        return null;
    }
}
