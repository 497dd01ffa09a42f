/*
 * Holds int resource IDs for mipmap images, such as splash logos and loading icons, to be passed
 * wherever an image resource ID is expected.
 */
package com.obnevio.selroria;

public final class R$mipmap {
    public static final int ic_loading_blue = 2131689482;
    public static final int ic_splash_butterfly = 2131689496;
    public static final int identity_custom_photo_img = 2131689501;
    public static final int identity_hot_photo_img = 2131689502;
    public static final int logo_splash_dark = 2131689506;
    public static final int logo_splash_light = 2131689507;

    private R$mipmap() {
    }
}
