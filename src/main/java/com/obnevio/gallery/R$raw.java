/*
 * Maps four names to raw resource IDs with the prefix 0x7F11: 2131820544 is 0x7F110000, entry 0.
 */
package com.obnevio.gallery;

public final class R$raw {
    public static final int base_prop = 2131820544;
    public static final int build_prop = 2131820551;
    public static final int play_prop = 2131820596;
    public static final int release_prop = 2131820607;

    private R$raw() {
    }
}
