package com.evernote.ui;

import android.os.Bundle;

/**
 * Empty settings page. The two-pane settings screen shows it on the right while no header has been
 * picked.
 */
public class BlankPreferenceFragment extends EvernotePreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPreferenceScreen(getPreferenceManager().createPreferenceScreen(activity));
    }
}
