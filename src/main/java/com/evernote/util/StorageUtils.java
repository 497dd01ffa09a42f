package com.evernote.util;

/**
 * Usage figures of the account's storage.
 */
public class StorageUtils {

    private StorageUtils() {
    }

    /**
     * Percent (0..100) of the default account's note limit that noteCount uses; 0 when the account
     * has no note limit.
     */
    public static int usagePercent(int noteCount) {
        int maxNotes = ServiceLocator.defaultAccount().getAccountInfo().getMaxNotes();
        if (maxNotes <= 0) {
            return 0;
        }
        // Long arithmetic, so a large count cannot overflow before the division.
        return (int) Math.min(100L, Math.max(0L, noteCount * 100L / maxNotes));
    }
}
