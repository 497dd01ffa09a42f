/*
 * Activity hosting a notebook picker fragment built from its launch intent; it turns on AppCompat
 * vector drawables from resources at class load, ignores account changes and reports itself
 * PIN-lockable.
 */
package com.evernote.ui;

import androidx.appcompat.app.AppCompatDelegate;

public class NotebookPickerActivity extends EvernoteFragmentActivity {
    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    public EvernoteFragment createFragment() {
        return NotebookPickerFragment.newInstance(getIntent());
    }

    @Override
    public boolean isListeningToAccountChanges() {
        return false;
    }

    @Override
    public boolean isPinLockable() {
        return true;
    }
}
