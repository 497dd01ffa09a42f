/*
 * Dagger factory that builds a new SharedPrefsCleaner from a Context and an AccountManager2 each
 * time get is called.
 */
package com.evernote.preferences;

import android.content.Context;

import account2.AccountManager2;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class QuickNoteValuesFactory implements Factory<SharedPrefsCleaner> {
  private final Provider<Context> contextProvider;

  private final Provider<AccountManager2> preferencesProvider;

  public QuickNoteValuesFactory(Provider<Context> contextProvider,
      Provider<AccountManager2> preferencesProvider) {
    this.contextProvider = contextProvider;
    this.preferencesProvider = preferencesProvider;
  }

  @Override
  public SharedPrefsCleaner get() {
    return newInstance(contextProvider, preferencesProvider);
  }

  public static QuickNoteValuesFactory create(Provider<Context> contextProvider,
      Provider<AccountManager2> preferencesProvider) {
    return new QuickNoteValuesFactory(contextProvider, preferencesProvider);
  }

  public static SharedPrefsCleaner newInstance(Provider<Context> context,
      Provider<AccountManager2> preferences) {
    // Both providers are read at each call, not when the factory is made, so every instance gets
    // whatever they supply at that moment.
    return new SharedPrefsCleaner(context.get(), preferences.get());
  }
}
