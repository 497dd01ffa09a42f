/*
 * Two recipient kinds, each carrying an int code; findByValue maps 1 and 2 back, returning null
 * otherwise.
 */
package app.sharing2;

public enum RecipientType {
    USER(1),
    BUSINESS(2);

    private final int value;

    private RecipientType(int i) {
        value = i;
    }

    public static RecipientType findByValue(int i) {
        if (i != 1) {
            return i != 2 ? null : BUSINESS;
        } else {
            return USER;
        }
    }

    public int getValue() {
        return value;
    }
}
