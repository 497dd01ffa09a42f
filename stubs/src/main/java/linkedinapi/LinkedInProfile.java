// Stands for the profile type of the LinkedIn client that card scan used (not served): the fields
// the card scan code reads, and its lookup-key and formatting helpers.
package linkedinapi;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class LinkedInProfile {

    public String name;
    public String company;
    public String jobTitle;
    public String email;
    public String avatarUrl;
    public String profileUrl;
    public String headline;
    public String location;
    /** The profile's summary text. */
    public String contentView;
    /** The profile's positions, one line each. */
    public List<String> featureList = new ArrayList<>();
    /** The value the card view hands to SocialSearchManager.checkMatchAsync. */
    public String linkedNbGuid;

    // A lookup key holds first name, last name and member id, separated by KEY_SEPARATOR.
    private static final String KEY_SEPARATOR = "|";

    private static String keyPart(String key, int index) {
        if (key == null) {
            return "";
        }
        String[] parts = key.split("\\" + KEY_SEPARATOR, -1);
        return index < parts.length ? parts[index] : "";
    }

    public static String firstNameFromKey(String key) {
        return keyPart(key, 0);
    }

    public static String lastNameFromKey(String key) {
        return keyPart(key, 1);
    }

    public static String idFromKey(String key) {
        return keyPart(key, 2);
    }

    /** Headline, location, positions and summary, each non-empty one on its own line. */
    public static String formatProfile(String summary, String headline, String location, List<String> positions) {
        List<String> lines = new ArrayList<>();
        if (!TextUtils.isEmpty(headline)) {
            lines.add(headline);
        }
        if (!TextUtils.isEmpty(location)) {
            lines.add(location);
        }
        if (positions != null) {
            for (String position : positions) {
                if (!TextUtils.isEmpty(position)) {
                    lines.add(position);
                }
            }
        }
        if (!TextUtils.isEmpty(summary)) {
            lines.add(summary);
        }
        return TextUtils.join("\n", lines);
    }
}
