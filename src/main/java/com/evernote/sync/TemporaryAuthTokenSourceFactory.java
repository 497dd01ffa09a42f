package com.evernote.sync;

import api.auth.UserStoreClient;
import com.evernote.client.Account2;
import dagger.internal.Factory;
import io.reactivex.Scheduler;
import javax.inject.Provider;

/**
 * Builds a new TemporaryAuthTokenSource for the account on each get().
 */
public final class TemporaryAuthTokenSourceFactory implements Factory<TemporaryAuthTokenSource> {
  private final Provider<UserStoreClient> userStoreClientProvider;

  private final Provider<Account2> accountProvider;

  private final Provider<Scheduler> ioSchedulerProvider;

  public TemporaryAuthTokenSourceFactory(Provider<UserStoreClient> userStoreClientProvider,
      Provider<Account2> accountProvider, Provider<Scheduler> ioSchedulerProvider) {
    this.userStoreClientProvider = userStoreClientProvider;
    this.accountProvider = accountProvider;
    this.ioSchedulerProvider = ioSchedulerProvider;
  }

  @Override
  public TemporaryAuthTokenSource get() {
    return newInstance(userStoreClientProvider.get(), accountProvider.get(), ioSchedulerProvider.get());
  }

  public static TemporaryAuthTokenSourceFactory create(Provider<UserStoreClient> userStoreClientProvider,
      Provider<Account2> accountProvider, Provider<Scheduler> ioSchedulerProvider) {
    return new TemporaryAuthTokenSourceFactory(userStoreClientProvider, accountProvider, ioSchedulerProvider);
  }

  public static TemporaryAuthTokenSource newInstance(UserStoreClient userStoreClient, Account2 account,
      Scheduler ioScheduler) {
    return new TemporaryAuthTokenSource(userStoreClient, account, ioScheduler);
  }
}
