package com.evernote.ui;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.evernote.R;
import com.evernote.android.multishotcamera.setting.MagicHelpActivity;

/**
 * Settings page "help": the help pages, the privacy terms and the service terms, each shown in the
 * help web page.
 */
@SuppressWarnings("deprecation")
public class HelpPreferenceFragment extends EvernotePreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(activity);
        screen.addPreference(createPagePreference(screen, R.string.help, "help"));
        screen.addPreference(createPagePreference(screen, R.string.amsc_settings_privacy_terms, "privacy"));
        screen.addPreference(createPagePreference(screen, R.string.amsc_settings_service_terms, "service"));
        setPreferenceScreen(screen);
    }

    /**
     * A row that opens the help web page with the given content ("help", "privacy" or "service").
     */
    static Preference createPagePreference(PreferenceScreen screen, int titleRes, String content) {
        Preference preference = new Preference(screen.getContext());
        preference.setTitle(titleRes);
        Intent intent = new Intent(screen.getContext(), MagicHelpActivity.class);
        intent.putExtra("extra_html_content", content);
        preference.setIntent(intent);
        return preference;
    }
}
