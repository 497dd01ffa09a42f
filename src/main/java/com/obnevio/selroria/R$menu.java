/*
 * Holds the single int resource ID for the album_menu_album menu.
 */
package com.obnevio.selroria;

public final class R$menu {
    public static final int album_menu_album = 2131623936;

    private R$menu() {
    }
}
