package com.evernote.ui;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.evernote.PrefKeys;
import com.evernote.client.tracker.Tracker;

import app.push.PushHelper;

/**
 * Settings screen for notifications. Its one switch turns the push messages on and off: the choice
 * is stored first, then push is registered or unregistered.
 */
public class NotificationsPreferenceFragment extends EvernotePreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(activity);
        EvernoteSwitchPreference pushPref = new EvernoteSwitchPreference(activity);
        pushPref.setKey(PrefKeys.xgMessageNotificationEnabled.getKey());
        pushPref.setTitle(R.string.pref_notifications_title);
        // The value lives in PrefKeys, not in this screen's shared preferences.
        pushPref.setPersistent(false);
        pushPref.setChecked(PrefKeys.xgMessageNotificationEnabled.getValue());
        pushPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean isChecked = (Boolean) newValue;
                PrefKeys.xgMessageNotificationEnabled.setValue(isChecked);
                Tracker.trackEvent("settings", "push_notification", isChecked ? "on" : "off");
                if (isChecked) {
                    PushHelper.registerPush();
                } else {
                    PushHelper.unregisterPush();
                }
                return true;
            }
        });
        screen.addPreference(pushPref);
        setPreferenceScreen(screen);
    }
}
