/*
 * Null-tolerant hashing: null hashes to 0, and combineHash returns 31 times acc's hash, XORed with
 * n's hash.
 */
package com.evernote.android.camera.util;

final class HashHelper {
    public static <T> int hashOf(T object) {
        return object == null ? 0 : object.hashCode();
    }

    public static <T> int combineHash(T acc, T n) {
        int accHash = hashOf(acc);
        return ((accHash << 5) - accHash) ^ hashOf(n);
    }
}
