package com.evernote.util;

/**
 * Usage figures of the account's storage.
 */
public class StorageUtils {

    private StorageUtils() {
    }

    /**
     * Percent (0..100) of the upload limit that uploaded bytes use; 0 when the limit is unknown.
     */
    public static int usagePercent(long uploaded, long uploadLimit) {
        if (uploadLimit <= 0) {
            return 0;
        }
        return (int) Math.min(100L, Math.max(0L, uploaded * 100 / uploadLimit));
    }
}
