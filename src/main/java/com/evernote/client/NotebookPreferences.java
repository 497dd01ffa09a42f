/*
 * Stores a visibility flag per notebook in the private "notebook_display.pref" preferences file,
 * behind a lazily created, synchronized singleton bound to the application context. Each notebook
 * id maps to the key "H_R_" plus the id. A notebook never set reads as visible, and
 * setNotebookVisible writes asynchronously with apply.
 */
package com.evernote.client;

import android.content.Context;
import android.content.SharedPreferences;

import com.evernote.Evernote;
import logging2.TagLogger;

public class NotebookPreferences {
    protected static final TagLogger LOG = TagLogger.forTag(NotebookPreferences.class.getSimpleName());

    private static NotebookPreferences INSTANCE = null;

    public static synchronized NotebookPreferences getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new NotebookPreferences(Evernote.getAppContext());
        }
        return INSTANCE;
    }

    private NotebookPreferences(Context context) {
        LOG.debug("creating new NotebookPreferences()");

        preferences = context.getSharedPreferences("notebook_display.pref",
                Context.MODE_PRIVATE);

    }

    private SharedPreferences preferences;

    public boolean isNotebookVisible(int notebookId) {
        return preferences.getBoolean("H_R_" + notebookId, true);
    }

    public void setNotebookVisible(int notebookId, boolean visible) {
        preferences.edit().putBoolean("H_R_" + notebookId, visible).apply();
    }

}
