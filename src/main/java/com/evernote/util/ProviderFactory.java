package com.evernote.util;

import com.evernote.client.Account2;
import com.evernote.preferences.PreferenceSet;

public final class ProviderFactory implements th.b_2<SearchSessionManager> {
  private final cj.a<Account2> clientProvider;

  private final cj.a<PreferenceSet> preferencesProvider;

  public ProviderFactory(cj.a<Account2> clientProvider,
      cj.a<PreferenceSet> preferencesProvider) {
    this.clientProvider = clientProvider;
    this.preferencesProvider = preferencesProvider;
  }

  public static ProviderFactory create(cj.a<Account2> clientProvider,
      cj.a<PreferenceSet> preferencesProvider) {
    return new ProviderFactory(clientProvider, preferencesProvider);
  }

  public static SearchSessionManager provideInstance(cj.a<Account2> clientProvider,
      cj.a<PreferenceSet> preferencesProvider) {
    return new SearchSessionManager(clientProvider.get(), preferencesProvider.get());
  }

  @Override
  public SearchSessionManager get() {
    // Each call builds a new SearchSessionManager, calling get() on both arguments again.
    return provideInstance(clientProvider, preferencesProvider);
  }
}
