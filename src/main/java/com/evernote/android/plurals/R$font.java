/*
 * Holds three font resource identifiers, 2131296256 through 2131296258, as static constants.
 */
package com.evernote.android.plurals;

public final class R$font {
    public final static int evernote_puck = 2131296256;
    public final static int evernote_puck_light = 2131296257;
    public final static int evernote_puck_regular = 2131296258;

    private R$font() {
    }
}
