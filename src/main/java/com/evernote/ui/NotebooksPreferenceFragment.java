package com.evernote.ui;

import android.os.Bundle;

/**
 * Settings screen for notebooks. No notebook setting is kept on this device, so the page is empty;
 * the settings screen still lists it and names it.
 */
public class NotebooksPreferenceFragment extends EvernotePreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPreferenceScreen(getPreferenceManager().createPreferenceScreen(activity));
    }
}
