package com.evernote.util;

import android.util.Base64;

import logging2.TagLogger;

public class XorBase64Encoder {

    private static final TagLogger log = TagLogger.forTag(XorBase64Encoder.class.getSimpleName());

    /**
     * This method does not encrypt the string. It only obfuscates it with a XOR mask.
     * @param plainText The string to be obfuscated.
     * @return The XOR obfuscated base64-encoded string.
     */
    public static String encodeString(String plainText) {
        try {
            if (plainText == null) {
                return null;
            }

            byte[] plainTextBytes = plainText.getBytes("UTF-8");
            byte[] xorBytes = new byte[plainTextBytes.length];
            for (int i = 0; i < plainTextBytes.length; ++i) {
                xorBytes[i] = (byte)(plainTextBytes[i] ^ 0x18);
            }
            return "" + Base64.encodeToString(xorBytes, Base64.NO_WRAP);
        } catch (Exception e) {
            log.error("encryptString failed", e);
            return null;
        }
    }
}
