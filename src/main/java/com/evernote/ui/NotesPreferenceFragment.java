package com.evernote.ui;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.evernote.PrefKeys;
import com.evernote.R;

/**
 * Settings screen for notes: rich links, automatic titles and the rich text toolbar. The editor's
 * "richlink_settings" entry opens it. Each switch reads and writes its PrefKeys value.
 */
public class NotesPreferenceFragment extends EvernotePreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(activity);
        screen.addPreference(createSwitch(PrefKeys.richLinksEnabled, R.string.pref_rich_links_title));
        screen.addPreference(createSwitch(PrefKeys.autoTitleEnabled, R.string.auto_title_title));
        screen.addPreference(createSwitch(PrefKeys.prefRichTextToolbarEnabled, R.string.pref_rich_text_toolbar_title));
        setPreferenceScreen(screen);
    }

    private EvernoteSwitchPreference createSwitch(final PrefKeys.BooleanPref pref, int titleRes) {
        EvernoteSwitchPreference switchPref = new EvernoteSwitchPreference(activity);
        switchPref.setKey(pref.getKey());
        switchPref.setTitle(titleRes);
        // The value lives in PrefKeys, not in this screen's shared preferences.
        switchPref.setPersistent(false);
        switchPref.setChecked(pref.getValue());
        switchPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                pref.setValue((Boolean) newValue);
                return true;
            }
        });
        return switchPref;
    }
}
