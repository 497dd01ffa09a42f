/*
 * Null checks that return their argument so they can be used inline; the second builds its
 * exception message with String.valueOf.
 */
package com.evernote.android.camera.util;

import java.util.Objects;

final class Preconditions {
    public static <T> T checkNotNull(T o) {
        return Objects.requireNonNull(o);
    }

    public static <T> T checkNotNullWithMessage(T reference, Object errorMessage) {
        if (reference == null) {
            throw new NullPointerException(String.valueOf(errorMessage));
        }
        return reference;
    }
}
