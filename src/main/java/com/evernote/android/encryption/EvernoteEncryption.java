package com.evernote.android.encryption;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Locale;
import java.util.zip.CRC32;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.RC2ParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts and decrypts the text of encrypted note blocks. The text travels base64-encoded.
 *
 * <p>"AES" blocks (length 128) are laid out as "ENC0", the 16-byte salt of the cipher key, the
 * 16-byte salt of the HMAC key, the 16-byte IV, the AES-CBC ciphertext and a 32-byte HMAC-SHA256
 * over all that precedes it. Both keys are derived from the passphrase with PBKDF2 (HMAC-SHA256).
 * Blocks with no cipher named use the default, RC2 with a 64-bit key.
 *
 * <p>Decryption returns null when the passphrase is wrong or the text is not readable.
 */
public class EvernoteEncryption {

    private static final byte[] MAGIC = "ENC0".getBytes(StandardCharsets.US_ASCII);
    private static final int SALT_LENGTH = 16;
    private static final int IV_LENGTH = 16;
    private static final int MAC_LENGTH = 32;
    private static final int KEY_BITS = 128;
    private static final int ITERATIONS = 50000;
    private static final int HEADER_LENGTH = MAGIC.length + SALT_LENGTH + SALT_LENGTH + IV_LENGTH;

    private static final SecureRandom RANDOM = new SecureRandom();

    private EvernoteEncryption() {
    }

    /**
     * Encrypts the text as an "AES" block and returns it base64-encoded.
     */
    public static String encrypt(String plainText, String passphrase) {
        try {
            byte[] salt = randomBytes(SALT_LENGTH);
            byte[] macSalt = randomBytes(SALT_LENGTH);
            byte[] iv = randomBytes(IV_LENGTH);

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, deriveKey(passphrase, salt, "AES"), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));

            byte[] out = new byte[HEADER_LENGTH + encrypted.length + MAC_LENGTH];
            int pos = 0;
            System.arraycopy(MAGIC, 0, out, pos, MAGIC.length);
            pos += MAGIC.length;
            System.arraycopy(salt, 0, out, pos, SALT_LENGTH);
            pos += SALT_LENGTH;
            System.arraycopy(macSalt, 0, out, pos, SALT_LENGTH);
            pos += SALT_LENGTH;
            System.arraycopy(iv, 0, out, pos, IV_LENGTH);
            pos += IV_LENGTH;
            System.arraycopy(encrypted, 0, out, pos, encrypted.length);
            pos += encrypted.length;

            byte[] mac = hmac(passphrase, macSalt, out, pos);
            System.arraycopy(mac, 0, out, pos, MAC_LENGTH);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException("encryption failed", e);
        }
    }

    /**
     * Decrypts an "AES" block.
     */
    public static String decryptAes(String cipherText, String passphrase) {
        byte[] data = decodeBase64(cipherText);
        return data == null ? null : decryptAes(data, passphrase);
    }

    /**
     * Decrypts an "AES" block; the same as {@link #decryptAes(String, String)}.
     */
    public static String decryptAlternate(String cipherText, String passphrase) {
        return decryptAes(cipherText, passphrase);
    }

    /**
     * Decrypts a block of the default cipher (RC2, 64-bit key).
     */
    public static String decryptDefault(String cipherText, String passphrase) {
        byte[] data = decodeBase64(cipherText);
        return data == null ? null : decryptRc2(data, passphrase);
    }

    /**
     * Decrypts a block whose cipher is not named: text that starts with the "AES" header is read as
     * such, any other as the default cipher.
     */
    public static String decrypt(String cipherText, String passphrase) {
        byte[] data = decodeBase64(cipherText);
        if (data == null) {
            return null;
        }
        if (startsWithMagic(data)) {
            return decryptAes(data, passphrase);
        }
        return decryptRc2(data, passphrase);
    }

    private static String decryptAes(byte[] data, String passphrase) {
        if (passphrase == null || !startsWithMagic(data) || data.length < HEADER_LENGTH + MAC_LENGTH) {
            return null;
        }
        try {
            int pos = MAGIC.length;
            byte[] salt = Arrays.copyOfRange(data, pos, pos + SALT_LENGTH);
            pos += SALT_LENGTH;
            byte[] macSalt = Arrays.copyOfRange(data, pos, pos + SALT_LENGTH);
            pos += SALT_LENGTH;
            byte[] iv = Arrays.copyOfRange(data, pos, pos + IV_LENGTH);
            pos += IV_LENGTH;

            int macStart = data.length - MAC_LENGTH;
            byte[] expected = hmac(passphrase, macSalt, data, macStart);
            byte[] actual = Arrays.copyOfRange(data, macStart, data.length);
            if (!MessageDigest.isEqual(expected, actual)) {
                // Wrong passphrase or damaged text.
                return null;
            }

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, deriveKey(passphrase, salt, "AES"), new IvParameterSpec(iv));
            byte[] plain = cipher.doFinal(data, pos, macStart - pos);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The default cipher: the key is the MD5 of the passphrase, RC2 with 64 effective bits in ECB
     * mode. The plain text is zero-padded and starts with four hex digits of its CRC32, which tell
     * whether the passphrase was right.
     */
    private static String decryptRc2(byte[] data, String passphrase) {
        if (passphrase == null || data.length == 0 || data.length % 8 != 0) {
            return null;
        }
        try {
            byte[] key = MessageDigest.getInstance("MD5").digest(passphrase.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("RC2/ECB/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "RC2"), new RC2ParameterSpec(64));
            byte[] plain = cipher.doFinal(data);

            int end = plain.length;
            while (end > 0 && plain[end - 1] == 0) {
                end--;
            }
            if (end < 4) {
                return null;
            }
            String checksum = new String(plain, 0, 4, StandardCharsets.US_ASCII);
            byte[] body = Arrays.copyOfRange(plain, 4, end);
            CRC32 crc = new CRC32();
            crc.update(body);
            String actual = String.format(Locale.US, "%08X", crc.getValue()).substring(0, 4);
            if (!actual.equalsIgnoreCase(checksum)) {
                return null;
            }
            return new String(body, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static SecretKeySpec deriveKey(String passphrase, byte[] salt, String algorithm) throws Exception {
        SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
        byte[] key = factory.generateSecret(new PBEKeySpec(passphrase.toCharArray(), salt, ITERATIONS, KEY_BITS)).getEncoded();
        return new SecretKeySpec(key, algorithm);
    }

    private static byte[] hmac(String passphrase, byte[] macSalt, byte[] data, int length) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(deriveKey(passphrase, macSalt, "HmacSHA256"));
        mac.update(data, 0, length);
        return mac.doFinal();
    }

    private static boolean startsWithMagic(byte[] data) {
        if (data.length < MAGIC.length) {
            return false;
        }
        for (int i = 0; i < MAGIC.length; i++) {
            if (data[i] != MAGIC[i]) {
                return false;
            }
        }
        return true;
    }

    private static byte[] decodeBase64(String text) {
        if (text == null) {
            return null;
        }
        try {
            return Base64.decode(text, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static byte[] randomBytes(int length) {
        byte[] bytes = new byte[length];
        RANDOM.nextBytes(bytes);
        return bytes;
    }
}
