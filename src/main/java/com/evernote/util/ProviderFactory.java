/*
 * Dagger-style factory that builds a new SearchSessionManager on every get(), taking an Account2
 * and a PreferenceSet from the injected providers at that moment. Nothing is cached, so each call
 * yields a distinct instance. The static provideInstance does the same work without a factory
 * object, and create is the static constructor.
 */
package com.evernote.util;

import com.evernote.client.Account2;
import com.evernote.preferences.PreferenceSet;

public final class ProviderFactory implements dagger.internal.Factory<SearchSessionManager> {
  private final javax.inject.Provider<Account2> clientProvider;

  private final javax.inject.Provider<PreferenceSet> preferencesProvider;

  public ProviderFactory(javax.inject.Provider<Account2> clientProvider,
      javax.inject.Provider<PreferenceSet> preferencesProvider) {
    this.clientProvider = clientProvider;
    this.preferencesProvider = preferencesProvider;
  }

  public static ProviderFactory create(javax.inject.Provider<Account2> clientProvider,
      javax.inject.Provider<PreferenceSet> preferencesProvider) {
    return new ProviderFactory(clientProvider, preferencesProvider);
  }

  public static SearchSessionManager provideInstance(javax.inject.Provider<Account2> clientProvider,
      javax.inject.Provider<PreferenceSet> preferencesProvider) {
    return new SearchSessionManager(clientProvider.get(), preferencesProvider.get());
  }

  @Override
  public SearchSessionManager get() {
    return provideInstance(clientProvider, preferencesProvider);
  }
}
