/*
 * Persists an opaque communication-engine state blob as a Base64 string under one key in a named
 * preference file, and reads it back. saveState writes only when it has a byte array and an
 * account is active. getState reverses the encoding. clearState blanks both the state key and a
 * separate events key.
 */
package app.comm;

import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.PreferenceStore;
import com.evernote.util.ServiceLocator;

import java.util.Arrays;

import logging2.TagLogger;

public class EngineStateStore {

    protected static final TagLogger LOG = TagLogger.forClass(EngineStateStore.class);

    /**
     * Computed once at class load; it enables the extra debug logging and the round-trip check.
     */
    private static final boolean devBuild = !Evernote.isRestrictedBuild();

    @Nullable
    public static byte[] getState() {
        String stateStr = PreferenceStore.getStringFromFile("CommEngineStateFile",
                "CommEngineSavedState", null);
        byte[] result;
        if (TextUtils.isEmpty(stateStr)) {
            LOG.warn("getState - no saved state; returning empty byte array");
            result = new byte[] {};
        }
        else {
            result = Base64.decode(stateStr, Base64.DEFAULT);
        }

        return result;
    }

    public static void saveState(byte[] state) {
        if (state == null) {
            if (devBuild) {
                LOG.debug("saveState - called with null byte[] array; aborting");
            }
            return;
        }

        // When no account is logged in, the previous stored value is left untouched rather than
        // overwritten.
        if (!ServiceLocator.accountManager().hasActiveAccount()) {
            LOG.warn("saveState - not logged in; aborting");
            return;
        }

        LOG.debug("saveState - called");

        PreferenceStore.writeStringToFile("CommEngineStateFile", "CommEngineSavedState",
                Base64.encodeToString(state, Base64.DEFAULT));

        // Reads the blob straight back through getState and compares it byte by byte to confirm
        // that encoding and decoding round-trip.
        if (devBuild) {
            LOG.debug("saveState - state and restored state are equal = "
                    + Arrays.equals(state, getState()));
        }
    }

    public static void clearState() {
        LOG.debug("wipeCommEngineStatePreferences - called");
        PreferenceStore.writeStringToFile("CommEngineStateFile", "CommEngineSavedState", null);
        // The events key is only ever cleared in this class; nothing here reads or writes it
        // otherwise.
        PreferenceStore.writeStringToFile("CommEngineStateFile", "CommEngineSavedEvents", null);
    }
}
