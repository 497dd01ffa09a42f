/*
 * A Dagger factory that supplies an account's UserStoreClient: each get() resolves the account and
 * NoteFileStore providers and passes both to AccountModule.getUserStoreClient2. provideService can
 * be called directly with already-resolved values. A null client from AccountModule becomes a
 * NullPointerException with the @Provides message instead of being returned.
 */
package com.evernote.client;

import api.auth.UserStoreClient;
import com.evernote.util.NoteFileStore;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ServiceFactory implements Factory<UserStoreClient> {
  private final Provider<Account2> accountProvider;

  private final Provider<NoteFileStore> settingsProvider;

  /**
   * Providers are stored unresolved, so the account is looked up again at each get().
   */
  public ServiceFactory(Provider<Account2> accountProvider,
      Provider<NoteFileStore> settingsProvider) {
    this.accountProvider = accountProvider;
    this.settingsProvider = settingsProvider;
  }

  @Override
  public UserStoreClient get() {
    return provideInstance(accountProvider, settingsProvider);
  }

  public static ServiceFactory create(Provider<Account2> accountProvider,
      Provider<NoteFileStore> settingsProvider) {
    return new ServiceFactory(accountProvider, settingsProvider);
  }

  public static UserStoreClient provideInstance(Provider<Account2> accountProvider,
      Provider<NoteFileStore> settingsProvider) {
    return provideService(accountProvider.get(), settingsProvider.get());
  }

  public static UserStoreClient provideService(Account2 account, NoteFileStore settings) {
    return Preconditions.checkNotNull(AccountModule.getUserStoreClient2(account, settings), "Cannot return null from a non-@Nullable @Provides method");
  }
}
