/*
 * Singleton key that adds no bytes to a disk-cache digest, for places where a key is required but
 * nothing should vary it. toString gives a fixed label.
 */
package app.cachekey;

import androidx.annotation.NonNull;

import java.security.MessageDigest;

import image.codec.f_2;

public final class EmptySignature implements f_2 {
    private static final EmptySignature INSTANCE = new EmptySignature();
    private EmptySignature() {
    }

    @NonNull
    public static EmptySignature getInstance() {
        // Returns the one shared instance; the private constructor prevents any other.
        return INSTANCE;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // Do nothing.
    }

    @Override
    public String toString() {
        return "EmptySignature";
    }
}
