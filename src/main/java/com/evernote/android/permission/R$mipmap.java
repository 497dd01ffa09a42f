/*
 * Holds int identifiers for the dark and light splash logo images.
 */
package com.evernote.android.permission;

public final class R$mipmap {
    public static final int logo_splash_dark = 2131689506;
    public static final int logo_splash_light = 2131689507;

    private R$mipmap() {
    }
}
