/*
 * Implements SessionTracker's Store on top of a SharedPreferences file. Reads go straight to the
 * preferences. Writes (puts, remove, clear) are collected in one lazily created editor until
 * apply() hands them to SharedPreferences.Editor.apply, which writes them asynchronously. Callers
 * must call apply() after a batch of changes, or the changes are never saved. The account
 * constructor uses a file named with the account id as prefix, and migrateLegacyData copies the
 * shared file's entries into that file.
 */
package com.evernote.util;

import android.content.SharedPreferences;

import com.evernote.Evernote;
import com.evernote.PreferenceStore;
import com.evernote.client.Account2;
import com.evernote.util.SessionTracker.Store;

import java.util.Map;

/**
 * Store backed by the session data shared preferences.
 */
public class MemorySessionStore implements Store {
  private SharedPreferences preferences;
  /**
   * Null until the first write in a batch; apply() sets it back to null so the next write starts a
   * fresh editor.
   */
  private SharedPreferences.Editor editor = null;

  @Deprecated
  public MemorySessionStore() {
    preferences = getPreferences("PREF_SESSION_DATA");
  }

  public MemorySessionStore(final Account2 account) {
    preferences = getPreferences(account.getId() + "_PREF_SESSION_DATA");
  }
  
  private SharedPreferences getPreferences(String name) {
    return PreferenceStore.getPreferencesFile(Evernote.getAppContext(), name);
  }
  
  private void ensureEditor() {
    if (editor == null) {
      editor = preferences.edit();
    }
  }

  @Override
  public void apply() {
    // Does nothing when no write has happened since the last apply.
    if (editor != null) {
      editor.apply();
      editor = null;
    }
  }

  void migrateLegacyData() {
    // Reads the shared, account-independent file and copies all its entries into this store's own
    // file through AppUpgradeHelper.restorePreferences.
    final SharedPreferences prefs = getPreferences("PREF_SESSION_DATA");
    final Map<String, ?> preferenceMap = prefs.getAll();
    AppUpgradeHelper.restorePreferences(preferences, preferenceMap);
  }

  @Override
  public Store clear() {
    ensureEditor();
    editor.clear();
    return this;
  }

  @Override
  public int getInt(final String key, final int defaultValue) {
    // Reads come from the committed preferences, so values still pending in the editor are not
    // returned until apply() runs.
    return preferences.getInt(key, defaultValue);
  }

  @Override
  public long getLong(final String key, final long defaultValue) {
    return preferences.getLong(key, defaultValue);
  }

  @Override
  public Store putInt(final String key, final int value) {
    ensureEditor();
    editor.putInt(key, value);
    return this;
  }

  @Override
  public Store putLong(final String key, final long value) {
    ensureEditor();
    editor.putLong(key, value);
    return this;
  }

  @Override
  public Store remove(final String key) {
    ensureEditor();
    editor.remove(key);
    return this;
  }
}
