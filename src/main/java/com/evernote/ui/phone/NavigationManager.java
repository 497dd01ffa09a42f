package com.evernote.ui.phone;

import android.content.Context;
import android.content.Intent;

/**
 * Intents to the main note list screens.
 */
public class NavigationManager {

    /**
     * The note list with every note (filter 0), as the drawer's notes item opens it.
     */
    public static Intent getLaunchAllNotesIntent(Context context) {
        Intent intent = new Intent(context, DrawerNoteListActivity.class);
        intent.putExtra("FILTER_BY", 0);
        return intent;
    }
}
