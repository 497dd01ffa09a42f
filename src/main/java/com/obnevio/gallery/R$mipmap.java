/*
 * Maps four names to mipmap resource IDs with the prefix 0x7F0F: 2131689482 is 0x7F0F000A, entry
 * 10.
 */
package com.obnevio.gallery;

public final class R$mipmap {
    public static final int ic_loading_blue = 2131689482;
    public static final int ic_splash_butterfly = 2131689496;
    public static final int logo_splash_dark = 2131689506;
    public static final int logo_splash_light = 2131689507;

    private R$mipmap() {
    }
}
