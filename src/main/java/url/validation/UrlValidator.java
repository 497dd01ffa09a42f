/*
 * Decides whether a URL string may be opened and whether a string looks like an email address.
 * isAllowed sanitizes the input, rejects anything starting with data:text in any case, splits the
 * scheme from the rest with the configured pattern, and then rejects schemes that contain script
 * or are not on the allowed list. The mailto and syntax flags are false and this class never sets
 * them, so the later checks pass everything.
 */
package url.validation;

import com.evernote.android.edam.HashUtil;

import java.net.URL;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UrlValidator {
    // email address pattern
    private static final Pattern EMAIL_PATTERN = Pattern.compile("^[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+(\\.[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.([A-Za-z]{2,})$");
    /**
     * Requires a standard scheme: a letter, then letters, digits, plus, minus or dot.
     * genericPattern takes everything before the first colon, so "1abc:x" matches only the generic
     * one.
     */
    private static final Pattern schemePattern = Pattern.compile("([a-zA-Z][a-zA-Z0-9+\\-.]*):(.*)");
    private static final Pattern genericPattern = Pattern.compile("([^:]*):(.*)");
    private Pattern activePattern;
    /**
     * Null allows every scheme; entries are compared against the lowercased scheme, so they must
     * be lowercase.
     */
    private List<String> allowedSchemes;
    private static boolean validateMailto = false;
    private static boolean validateUrlSyntax = false;

    public UrlValidator(List<String> allowedSchemes, boolean validateOnScheme) {
        this.allowedSchemes = allowedSchemes;
        activePattern = validateOnScheme ? schemePattern : genericPattern;
    }

    public static boolean isValidEmail(String email) {
        return EMAIL_PATTERN.matcher(email).matches();
    }

    /**
     * A null list with the generic pattern means only the data:text, sanitize, colon and script
     * checks apply.
     */
    public static boolean isSafeUrl(String url) {
        // We allow all schemes, but block data:text stuff
        return new UrlValidator(null, false).isAllowed(url);
    }

    public boolean isAllowed(String url) {

        url = HashUtil.sanitize(url);

        if (url == null || url.regionMatches(true, 0, "data:text", 0, 9)) {
            return false;
        }

        Matcher m = activePattern.matcher(url);

        if(!m.matches()) {
            return false;
        }

        String scheme = m.group(1).toLowerCase();
        String schemeSpecific = m.group(2);

        // This catches "javascript" and "vbscript" alike.
        if (scheme.contains("script")) {
            return false;
        }

        // if there are allowed schemes and this scheme is not there, then reject it
        if (allowedSchemes != null && !allowedSchemes.contains(scheme)) {
            return false;
        }

        if ("mailto".equals(scheme)) {
            // With validateMailto false this always returns true.
            return validateMailto && !isValidEmail(schemeSpecific) ? false : true;
        }

        if (!validateUrlSyntax) {
            return true;
        }

        // Reached only when validateUrlSyntax is true.
        try {
            new URL(url);
            return true;
        } catch (Exception e) {
        }

        try {
            new URL("http" + schemeSpecific);
            return true;
        } catch (Exception e) {
        }

        return false;
    }
}
