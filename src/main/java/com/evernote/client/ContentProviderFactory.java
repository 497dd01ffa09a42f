/*
 * A Dagger factory that supplies an account's NoteFileCache: get() resolves the account provider
 * on each call and passes the account to AccountModule.getFileHelper.
 */
package com.evernote.client;

import com.evernote.provider.NoteFileCache;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ContentProviderFactory implements Factory<NoteFileCache> {
  private final Provider<Account2> accountProvider;

  public ContentProviderFactory(Provider<Account2> accountProvider) {
    this.accountProvider = accountProvider;
  }

  @Override
  public NoteFileCache get() {
    return provideInstance(accountProvider);
  }

  public static ContentProviderFactory create(Provider<Account2> accountProvider) {
    return new ContentProviderFactory(accountProvider);
  }

  public static NoteFileCache provideInstance(Provider<Account2> accountProvider) {
    return provideContentProvider(accountProvider.get());
  }

  public static NoteFileCache provideContentProvider(Account2 account) {
    // A null file helper is turned into a NullPointerException carrying this message instead of
    // being returned.
    return Preconditions.checkNotNull(AccountModule.getFileHelper(account), "Cannot return null from a non-@Nullable @Provides method");
  }
}
