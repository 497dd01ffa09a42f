package app.tracker;

import com.evernote.ui.helper.AppHelper;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Device ids sent with the analytics events.
 */
public class BaseTracker {

    /**
     * The device's android id, as cached in the preferences.
     */
    public static String getStoredUuid() {
        return AppHelper.getAndroidId();
    }

    /**
     * The SHA-256 of the android id in lower-case hex, so the plain id is not sent. Empty if the
     * digest is not available.
     */
    public static String getSecureUuid() {
        String id = getStoredUuid();
        if (id == null) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(id.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
