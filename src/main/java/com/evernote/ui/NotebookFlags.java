/*
 * Static tests that each check one bit of an int flags value, plus a count test; isSingleItem is
 * also true for zero and negative counts.
 */
package com.evernote.ui;

import com.evernote.util.BitFlags;

public final class NotebookFlags {
    public static int clampCount(int count) {
        // Passes the count together with 16 to BitFlags.addFlags.
        return BitFlags.addFlags(count, 16);
    }

    public static boolean isSingleItem(int count) {
        return count < 2;
    }

    public static boolean isFlag4Set(int flags) {
        return (flags & 4) == 4;
    }

    public static boolean isLockedWithoutOwner(int flags, boolean owner) {
        // 0x10 and 16 are the same bit.
        return (flags & 0x10) == 16 && !owner;
    }

    public static boolean isFlag8Set(int flags) {
        return (flags & 8) == 8;
    }

    public static boolean isFlag2Set(int flags) {
        return (flags & 2) == 2;
    }
}
