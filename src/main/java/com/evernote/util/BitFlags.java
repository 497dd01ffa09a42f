package com.evernote.util;

public final class BitFlags {
    /**
     * @return {@code flags} with all of {@code flagsToAdd} set.
     */
    public static int addFlags(int flags, int... flagsToAdd) {
        for (final int flag : flagsToAdd) {
            flags |= flag;
        }
        return flags;
    }

    /**
     *
     * @return Is any of the given flags fully set in {@code flags}?
     */
    public static boolean hasAnyFlag(int flags, int... flagsToCheck) {
        // A flag counts only if all of its bits are set, and a zero flag always matches. For
        // example, hasAnyFlag(0b0100, 0b0110) is false.
        for (final int flag : flagsToCheck) {
            if ((flags & flag) == flag) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true when no flags are given.
     */
    public static boolean hasAllFlags(int flags, int... flagsToCheck) {
        for (final int flag : flagsToCheck) {
            if ((flags & flag) != flag) {
                return false;
            }
        }
        return true;
    }

    /**
     * @return are all bits of the provided flag set on this value?
     */
    public static boolean hasFlag(int flags, int flagToCheck) {
        return (flags & flagToCheck) == flagToCheck;
    }

    /**
     * For example, removeFlags(0b1111, 0b0101) gives 0b1010.
     */
    public static int removeFlags(int flags, int... flagsToRemove) {
        for (final int flagToRemove : flagsToRemove) {
            flags &= ~flagToRemove;
        }
        return flags;
    }
}
