/*
 * Holds three adjacent int constants, 2131296256 to 2131296258, one per font name.
 */
package com.obnevio.gallery;

public final class R$font {
    public static final int evernote_puck = 2131296256;
    public static final int evernote_puck_light = 2131296257;
    public static final int evernote_puck_regular = 2131296258;

    private R$font() {
    }
}
