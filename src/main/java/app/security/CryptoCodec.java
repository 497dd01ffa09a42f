package app.security;

import com.evernote.android.encryption.EvernoteEncryption;

/**
 * Encrypts short strings for storage. The text is an AES block, base64-encoded, in the same
 * layout as the encrypted blocks of notes.
 */
public class CryptoCodec {

    private static final String KEY = "app.prefs.SecurePrefs";

    private CryptoCodec() {
    }

    /**
     * The passphrase that values stored by this app are encrypted with.
     */
    public static String getKey() {
        return KEY;
    }

    public static String encrypt(String key, String plainText) {
        return EvernoteEncryption.encrypt(plainText, key);
    }

    /**
     * Returns null when the text is not readable with the key.
     */
    public static String decrypt(String key, String cipherText) {
        return EvernoteEncryption.decryptAes(cipherText, key);
    }
}
