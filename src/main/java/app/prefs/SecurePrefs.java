/*
 * Reads and writes single string preferences that are kept encrypted. Values go through
 * CryptoCodec with the key from CryptoCodec.getKey and are stored through PrefsStorage under a
 * file name and key. Both methods lock on the class, so reads and writes from different threads
 * run one at a time.
 */
package app.prefs;

import android.content.Context;

import app.security.CryptoCodec;
import com.evernote.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class SecurePrefs {
    public static String getSecureValue(Context ctx, String fileName, String key) {
        synchronized (SecurePrefs.class) {
            // A null context, or an empty file name or key, returns null without touching storage.
            if (ctx != null && !StringUtils.isEmpty(fileName) && !StringUtils.isEmpty(key)) {
                try {
                    String value = PrefsStorage.getString(ctx, fileName, key, "");
                    // An empty or missing stored value returns null instead of being decrypted.
                    if (StringUtils.isEmpty(value)) {
                        return null;
                    } else {
                        String plain = CryptoCodec.decrypt(CryptoCodec.getKey(), value);
                        return plain;
                    }
                } catch (Throwable e) {
                    return null;
                }
            } else {
                return null;
            }
        }
    }

    public static void putSecureValue(Context ctx, String fileName, String key, String plainValue) {
        synchronized (SecurePrefs.class) {
            // An empty file name or key, or a null context, means nothing is written.
            if (!StringUtils.isEmpty(fileName) && !StringUtils.isEmpty(key)) {
                if (ctx != null) {
                    // Any throwable from encrypting or storing is caught and dropped, so the
                    // caller gets no sign of a failed write.
                    try {
                        String value = CryptoCodec.encrypt(CryptoCodec.getKey(), plainValue);
                        // A one-entry map, so putStrings writes only this key.
                        Map<String, String> values = new HashMap();
                        values.put(key, value);
                        PrefsStorage.putStrings(ctx, fileName, values);
                    } catch (Throwable ignored) {
                    }
                }
            }
        }
    }
}
