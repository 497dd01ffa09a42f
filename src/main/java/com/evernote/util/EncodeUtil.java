package com.evernote.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Base64 text of a string, as sent in request credentials.
 */
public class EncodeUtil {

    /**
     * The UTF-8 bytes of text in Base64 (default flags, so the result ends with a line break that
     * callers trim).
     */
    public static String encode(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
    }
}
