/*
 * Three consecutive int constants, 2131296256 to 2131296258, held in a class that cannot be
 * instantiated.
 */
package com.obnevio.filterimage;

public final class R$font {
    public static final int evernote_puck = 2131296256;
    public static final int evernote_puck_light = 2131296257;
    public static final int evernote_puck_regular = 2131296258;

    private R$font() {
    }
}
