package com.evernote.util;

import androidx.annotation.Nullable;

import java.nio.charset.StandardCharsets;

import encoding.Base64Util;

/**
 * Text values kept in shared preferences are stored as Base64 of their UTF-8 bytes, so any text
 * (line breaks, markup) survives the preferences file unchanged.
 */
public final class StoredValueCodec {

    private StoredValueCodec() {
    }

    public static String encode(String value) {
        return Base64Util.encode(value.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Null stays null.
     */
    @Nullable
    public static String decode(@Nullable String stored) {
        if (stored == null) {
            return null;
        }
        return new String(Base64Util.decode(stored), StandardCharsets.UTF_8);
    }
}
