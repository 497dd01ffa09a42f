/*
 * Maps one name to a menu resource ID: 2131623936 is 0x7F0E0000, entry 0 of type 0x0E.
 */
package com.obnevio.gallery;

public final class R$menu {
    public static final int album_menu_album = 2131623936;

    private R$menu() {
    }
}
