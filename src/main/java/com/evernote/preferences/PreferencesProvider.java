/*
 * Supplies the PreferenceSet held by PreferenceSetHolder to Dagger through one shared factory
 * instance. Each of get, provide and provideChecked ends in a null check that throws instead of
 * returning null.
 */
package com.evernote.preferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PreferencesProvider implements Factory<PreferenceSet> {
  private static final PreferencesProvider INSTANCE = new PreferencesProvider();

  @Override
  public PreferenceSet get() {
    return provide();
  }

  public static PreferencesProvider create() {
    return INSTANCE;
  }

  public static PreferenceSet provide() {
    return provideChecked();
  }

  public static PreferenceSet provideChecked() {
    return Preconditions.checkNotNull(PreferenceSetHolder.getPreferences(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
