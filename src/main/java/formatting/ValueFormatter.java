package formatting;

/**
 * Writes the wallet's available amount (the value the voice service reports) as text.
 */
public final class ValueFormatter {

    private ValueFormatter() {
    }

    public static String format(int value) {
        return String.valueOf(value);
    }
}
