/*
 * Wraps one object as a cache key. Equality and hash code delegate to the wrapped object, and the
 * disk-cache digest is fed the bytes of its toString, encoded with f_2.a.
 */
package app.cachekey;

import androidx.annotation.NonNull;

import j1.i_2;

import java.security.MessageDigest;

import image.codec.f_2;

public final class ObjectKey implements f_2 {
    private final Object object;

    public ObjectKey(@NonNull Object object) {
        // The stored value is whatever i_2.d returns for the argument.
        this.object = i_2.d(object);
    }

    public boolean equals(Object o) {
        if (o instanceof ObjectKey) {
            ObjectKey other = (ObjectKey)o;
            return this.object.equals(other.object);
        } else {
            return false;
        }
    }

    public int hashCode() {
        return this.object.hashCode();
    }

    public String toString() {
        return "ObjectKey{object=" + this.object + '}';
    }

    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // Two keys whose objects print the same text feed identical bytes to the digest, even when
        // equals says they differ.
        messageDigest.update(this.object.toString().getBytes(f_2.a));
    }
}
