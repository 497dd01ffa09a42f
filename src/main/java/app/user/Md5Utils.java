/*
 * Hex-encodes the MD5 digest of a string's bytes in the platform default charset, returning an
 * empty string for null or empty input or when MD5 is unavailable.
 */
package app.user;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * @ClassName: app.user.Md5Utils.java
 * @Description: 用MD5算法进行加密
 */
public class Md5Utils {
    public static String md5(String string) {
        if (TextUtils.isEmpty(string)) {
            return "";
        }
        MessageDigest md5;
        try {
            md5 = MessageDigest.getInstance("MD5");
            byte[] bytes = md5.digest(string.getBytes());
            StringBuilder result = new StringBuilder();
            for (byte b : bytes) {
                String temp = Integer.toHexString(b & 0xff);
                // Each byte becomes two lowercase hex digits; 0x0a gives "a" and is padded to
                // "0a", so a 16-byte digest yields 32 characters.
                if (temp.length() == 1) {
                    temp = "0" + temp;
                }
                result.append(temp);
            }
            return result.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return "";
    }
}
