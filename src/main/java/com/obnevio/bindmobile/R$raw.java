/*
 * Four compile-time int constants; the private constructor blocks instances, and readers inline
 * these values when compiled.
 */
package com.obnevio.bindmobile;

public final class R$raw {
    public static final int base_prop = 2131820544;
    public static final int build_prop = 2131820551;
    public static final int play_prop = 2131820596;
    public static final int release_prop = 2131820607;

    private R$raw() {
    }
}
