/*
 * Hosts the preference screens for the ink control: headers come from an XML resource, and each of
 * two fragments loads its own preference XML into the shared preferences file named
 * "ENInkControl_prefs". While the activity lives, it listens for changes on the preferences that
 * InkSettings exposes and passes each changed key to InkSettings.applyKeyChange. The listener is
 * registered in onCreate and removed in onDestroy.
 */
package com.evernote.eninkcontrol;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;

import com.evernote.eninkcontrol.config.InkSettings;

import java.util.List;

public class ConfigActivity extends PreferenceActivity
    implements SharedPreferences.OnSharedPreferenceChangeListener {


  final private String sendLogKey = "SendLog";

  InkSettings configManager;

  public static class DevPrefsFragment extends PreferenceFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // The file name must be set before addPreferencesFromResource, so the preferences are bound
      // to this named file rather than to the default one.
      getPreferenceManager().setSharedPreferencesName("ENInkControl_prefs");
      addPreferencesFromResource(R.xml.preferences_dev);
    }
  }

  public static class AppPrefsFragment extends PreferenceFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      getPreferenceManager().setSharedPreferencesName("ENInkControl_prefs");
      addPreferencesFromResource(R.xml.preferences_app);
    }
  }

  @Override
  protected boolean isValidFragment(String fragmentName) {
    // Only these two fragment classes may be opened from the headers; any other class name is
    // refused.
    return DevPrefsFragment.class.getName().equals(fragmentName) ||
        AppPrefsFragment.class.getName().equals(fragmentName);
  }

  @Override
  public void onBuildHeaders(List<Header> target) {
    loadHeadersFromResource(R.xml.preference_headers, target);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    configManager = InkSettings.getInstance(this);

    // Needs the InkSettings instance above; onDestroy unregisters from the same getPrefs() object.
    configManager.getPrefs().registerOnSharedPreferenceChangeListener(this);
  }

  @Override
  protected void onDestroy() {
    configManager.getPrefs().unregisterOnSharedPreferenceChangeListener(this);
    super.onDestroy();
  }

  @Override
  public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
    // Each changed key is forwarded as is, so InkSettings decides which keys matter.
    configManager.applyKeyChange(prefs, key);
  }
}
