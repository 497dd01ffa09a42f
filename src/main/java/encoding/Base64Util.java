package encoding;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Base64 with the standard alphabet. Encoding writes one line (no line breaks) unless flags say
 * otherwise; decoding accepts line breaks.
 */
public final class Base64Util {

    private Base64Util() {
    }

    public static String encode(byte[] data) {
        return encodeToString(data);
    }

    public static String encodeToString(byte[] data) {
        return encodeToString(data, Base64.NO_WRAP);
    }

    /**
     * @param flags the flags of {@link Base64}, e.g. {@link Base64#NO_WRAP}
     */
    public static String encodeToString(byte[] data, int flags) {
        return Base64.encodeToString(data, flags);
    }

    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }

    /**
     * Decodes the characters offset to offset + length - 1 of the text.
     */
    public static byte[] decode(String text, int offset, int length) {
        byte[] input = text.getBytes(StandardCharsets.US_ASCII);
        return Base64.decode(input, offset, length, Base64.DEFAULT);
    }
}
