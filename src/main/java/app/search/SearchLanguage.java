package app.search;

import java.util.Locale;

/**
 * The language that search text is lowercased in: the device's current language.
 */
public class SearchLanguage {

    private SearchLanguage() {
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }
}
