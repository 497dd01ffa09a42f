/*
 * Rethrows any Throwable, checked ones included, undeclared; sneak never returns normally.
 */
package com.evernote.util;

import java.util.Objects;

public class SneakyThrow {

    private static <T extends Throwable> void throwUnchecked(Throwable e) throws T {
        throw (T) e;
    }

    public static RuntimeException sneak(Throwable t) {
        Objects.requireNonNull(t, "t");

        throwUnchecked(t);

        return null;
    }
}
