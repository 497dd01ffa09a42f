package com.evernote.ui;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.evernote.R;

/**
 * Settings page "about": the app's version, then the privacy terms and the service terms.
 */
@SuppressWarnings("deprecation")
public class AboutPreferenceFragment extends EvernotePreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(activity);

        String versionName = "";
        try {
            versionName = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            log.error("version name not found", e);
        }
        Preference version = new Preference(activity);
        version.setTitle(getString(R.string.version_number, versionName));
        version.setSelectable(false);
        screen.addPreference(version);

        screen.addPreference(HelpPreferenceFragment.createPagePreference(screen, R.string.amsc_settings_privacy_terms, "privacy"));
        screen.addPreference(HelpPreferenceFragment.createPagePreference(screen, R.string.amsc_settings_service_terms, "service"));
        setPreferenceScreen(screen);
    }
}
