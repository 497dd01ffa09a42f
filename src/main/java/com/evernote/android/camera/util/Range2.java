package com.evernote.android.camera.util;

import androidx.annotation.NonNull;

/**
 * An immutable closed range [lower, upper] of comparable values, like android.util.Range, which
 * is not available on every API level the camera runs on.
 */
public class Range2<T extends Comparable<? super T>> {

    protected final T lower;
    protected final T upper;

    public Range2(@NonNull T lower, @NonNull T upper) {
        if (lower.compareTo(upper) > 0) {
            throw new IllegalArgumentException("lower must be less than or equal to upper");
        }
        this.lower = lower;
        this.upper = upper;
    }

    public T getLower() {
        return lower;
    }

    public T getUpper() {
        return upper;
    }

    public boolean contains(@NonNull T value) {
        return value.compareTo(lower) >= 0 && value.compareTo(upper) <= 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Range2)) {
            return false;
        }
        Range2<?> other = (Range2<?>) obj;
        return lower.equals(other.lower) && upper.equals(other.upper);
    }

    @Override
    public int hashCode() {
        return 31 * lower.hashCode() + upper.hashCode();
    }

    @Override
    public String toString() {
        return "[" + lower + ", " + upper + "]";
    }
}
