package com.evernote.android.edam;

/**
 * Decodes hexadecimal text, such as a resource hash, into bytes.
 */
public final class HexCodec {

    private HexCodec() {
    }

    /**
     * Two hex digits, either case, per byte; a null string gives null.
     *
     * @throws IllegalArgumentException if the length is odd or a character is not a hex digit
     */
    public static byte[] fromHex(String hex) {
        if (hex == null) {
            return null;
        }
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("Odd length hex string: " + hex.length());
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            int high = Character.digit(hex.charAt(2 * i), 16);
            int low = Character.digit(hex.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0) {
                throw new IllegalArgumentException("Not a hex digit at " + (2 * i));
            }
            bytes[i] = (byte) ((high << 4) | low);
        }
        return bytes;
    }
}
