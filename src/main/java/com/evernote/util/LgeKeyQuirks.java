package com.evernote.util;

import android.os.Build;
import android.view.KeyEvent;

/**
 * Matches only the menu key on the LGE brand, compared ignoring case, at API 16 or lower.
 */
public class LgeKeyQuirks {
    /*
     * True for the menu key on LGE devices running Jelly Bean (API 16) or older.
     */
    public static boolean isLgeMenuKeyQuirk(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_MENU &&
               Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN &&
               "LGE".equalsIgnoreCase(Build.BRAND);
    }
}
