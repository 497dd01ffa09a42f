package priceformat;

import java.util.Locale;

/**
 * Prices come in cents and are shown in yuan with two decimals: 1990 gives "19.90".
 */
public final class PriceFormatter {

    private PriceFormatter() {
    }

    public static String formatPrice(int cents) {
        return String.format(Locale.US, "%.2f", cents / 100f);
    }
}
