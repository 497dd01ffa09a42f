/*
 * Presents sync settings: a status line with progress, the background auto-sync checkbox and the
 * sync interval. While resumed, it listens to the account's preferences and to the shared
 * preference store. An auto-sync change switches the reminder scheduler on or off, an interval
 * change reschedules it, and a sync status change refreshes the summary. updateSyncSummary keeps
 * the checkbox and the stored auto_sync value matched to what the scheduler reports. The screen
 * closes at creation unless the account reports isInvalidated().
 */
package com.evernote.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.widget.Toast;

import com.evernote.PreferenceStore;
import com.evernote.client.tracker.Tracker;
import com.evernote.util.ToastUtils;
import logging2.TagLogger;
import app.account.ReminderScheduler;

public class SyncPreferenceFragment extends EvernotePreferenceFragment {

    protected Context appContext;

    protected static final TagLogger logger = TagLogger.forTag(SyncPreferenceFragment.class.getSimpleName());
    
    private SharedPreferences preferences;

    private Preference syncStatusPreference;
    
    private final String syncStatusKey = "sync_status";

    private CheckBoxPreference autoSyncPreference;
    
    private Preference syncIntervalPreference;
    
    /**
     * Does nothing unless the account reports isInvalidated(). onCreate needs the same condition
     * before it looks up the preferences, so the preference fields are set whenever this runs past
     * the check.
     */
    protected void updateSyncSummary() {
        if (getAccount().isInvalidated()) {
            String statusString = getAccount().getAccountInfo().getSyncStatus().getStatusMsg();
            int percentCompleted = getAccount().getAccountInfo().getSyncStatus().getProgress();
            if (statusString != null) {
                // Progress -1 and -2 are shown without a percentage. For example, the message
                // "Syncing" with progress 40 becomes "Syncing [40%]". A null message leaves the
                // summary unchanged.
                if (percentCompleted != -1 && percentCompleted != -2) {
                    syncStatusPreference.setSummary(statusString + " [" + percentCompleted + "%]");
                } else {
                    syncStatusPreference.setSummary(statusString);
                }
            }

            boolean isAPILevelSupported13 = ReminderScheduler.getInstance().isSupported(activity.getApplicationContext());
            boolean autoSync = ReminderScheduler.getInstance().isAutoSyncOn(activity.getApplicationContext());
            boolean savedAutoSync = ReminderScheduler.getInstance().getSavedAutoSync(activity.getApplicationContext());

            // Where the scheduler supports auto-sync, the checkbox mirrors its live state and the
            // interval is enabled only while auto-sync is on. Otherwise both are disabled and the
            // summary says auto-sync is unsupported.
            if (isAPILevelSupported13) {
                syncIntervalPreference.setEnabled(autoSync);
                autoSyncPreference.setChecked(autoSync);
                autoSyncPreference.setSummary(R.string.auto_sync_summary_on);
                if (savedAutoSync != autoSync) {// keep the stored preference in line with the scheduler
                    PreferenceStore.getPreferences(activity.getApplicationContext()).edit().putBoolean("auto_sync",autoSync).apply();
                }
            } else {
                EvernotePreferenceActivity.disablePreference(autoSyncPreference);
                autoSyncPreference.setSummary(R.string.auto_sync_summary_unsupported);
                EvernotePreferenceActivity.disablePreference(syncIntervalPreference);
            }
        }    
    }
    
    /**
     * The same listener is registered with both sources in onResume and removed from both in
     * onPause. It therefore reacts to keys from the account's preferences and from the store
     * alike.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            if ("auto_sync".equals(key)) {
                // A missing auto_sync value counts as on.
                boolean setChecked = sharedPreferences.getBoolean(key, true);
                if (setChecked) {
                    ReminderScheduler.getInstance().enableAutoSync(appContext);
                } else {
                    ReminderScheduler.getInstance().disableAutoSync(appContext);
                }
                updateSyncSummary();
            } else if ("sync_interval".equals(key)) {
                // The reason passed to the scheduler names the preference and the host activity
                // class.
                ReminderScheduler.getInstance().reschedule(appContext,"preference sync interval," +activity.getClass().getName());
            } else if ("SYNC_STATUS_PROGRESS".equals(key) || "SYNC_STATUS_MSG".equals(key)) {
                updateSyncSummary();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.sync_prefs);

        appContext = activity.getApplicationContext();

        // Returns before the preference fields are looked up. updateSyncSummary returns early on
        // the same condition, so the unset fields are not touched.
        if (!getAccount().isInvalidated()) {
            ToastUtils.show(R.string.cant_open_that_now,Toast.LENGTH_SHORT);
            activity.finish();
            return;
        }
        
        syncStatusPreference = findPreference(syncStatusKey);
        autoSyncPreference = (CheckBoxPreference)findPreference("auto_sync");
        syncIntervalPreference = findPreference("sync_interval");

        // The checkbox has already toggled when this listener runs, so isChecked gives the new
        // state. The listener only records an analytics event.
        autoSyncPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                EvernoteCheckBoxPreference checkbox = (EvernoteCheckBoxPreference) preference;
                if (checkbox.isChecked()) {
                    Tracker.trackEvent("settings", "sync", "set_background_sync_on", 0);
                } else {
                    Tracker.trackEvent("settings", "sync", "set_background_sync_off", 0);
                }
                
                return true;
            }
        });

        syncIntervalPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Tracker.trackEvent("settings", "sync", "set_sync_frequency", 0);
                return true;
            }
        });

        // Wi-Fi-only sync records the same on and off events as the auto-sync checkbox.
        findPreference("wifi_sync_only").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                EvernoteCheckBoxPreference checkbox = (EvernoteCheckBoxPreference) preference;
                if (checkbox.isChecked()) {
                    Tracker.trackEvent("settings", "sync", "set_background_sync_on", 0);
                } else {
                    Tracker.trackEvent("settings", "sync", "set_background_sync_off", 0);
                }

                return true;
            }
        });

        preferences = PreferenceStore.getPreferences(appContext);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        getAccount().getAccountInfo().unregisterOnSharedPreferenceChangeListener(preferenceChangeListener);
        PreferenceStore.getPreferences(activity).unregisterOnSharedPreferenceChangeListener(preferenceChangeListener);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        Tracker.trackPageView("/syncSettings");
        
        if (getAccount().isInvalidated()) {
            // The account's preferences are watched only when the account reports isInvalidated();
            // the store is watched in every case.
            getAccount().getAccountInfo().registerOnSharedPreferenceChangeListener(preferenceChangeListener);
        }
        PreferenceStore.getPreferences(activity).registerOnSharedPreferenceChangeListener(preferenceChangeListener);
        // Refreshes once on resume, because changes made while paused were not heard.
        updateSyncSummary();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
