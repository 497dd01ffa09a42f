package com.evernote.util;

import android.os.Build;

/**
 * Workarounds that only some devices need.
 */
public final class DeviceQuirks {

    private DeviceQuirks() {
    }

    /**
     * Whether the editor loses its text selection on a configuration change (rotation, keyboard)
     * and has to restore it: seen on Samsung devices, whose keyboard resets the selection.
     */
    public static boolean needsSelectionRestore() {
        return "samsung".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
