package com.evernote.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Arrays;
import java.util.Objects;

public final class ObjectUtils {
    /**
     * Order matters: hashAll(a, b) and hashAll(b, a) usually differ. A null array hashes to 0.
     */
    public static int hashAll(Object... objects) {
        return Arrays.hashCode(objects);
    }

    public static <T> T requireNonNull(T obj) {
        return Objects.requireNonNull(obj);
    }

    /**
     * Returns {@code t0} if it is not null, otherwise {@code t1}, which must not be null.
     */
    @NonNull
    public static <T> T firstNonNull(@Nullable T t0, @NonNull T t1) {
        return t0 != null ? t0 : requireNonNull(t1);
    }

    /**
     * True when both are null. Otherwise a.equals(b) decides.
     */
    public static boolean equalsSafe(Object a, Object b) {
        return a == b || a != null && a.equals(b);
    }
}
