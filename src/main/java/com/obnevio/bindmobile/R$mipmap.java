/*
 * Two static int constants in a class that cannot be instantiated.
 */
package com.obnevio.bindmobile;

public final class R$mipmap {
    public static final int logo_splash_dark = 2131689506;
    public static final int logo_splash_light = 2131689507;

    private R$mipmap() {
    }
}
