package com.evernote.client;

import com.evernote.provider.NoteFileCache;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies the NoteFileCache for the account resolved at each get() call.
 */
public final class ContentProviderFactory implements Factory<NoteFileCache> {
  private final Provider<Account> accountProvider;

  public ContentProviderFactory(Provider<Account> accountProvider) {
    this.accountProvider = accountProvider;
  }

  @Override
  public NoteFileCache get() {
    return provideInstance(accountProvider);
  }

  public static ContentProviderFactory create(Provider<Account> accountProvider) {
    return new ContentProviderFactory(accountProvider);
  }

  public static NoteFileCache provideInstance(Provider<Account> accountProvider) {
    return provideContentProvider(accountProvider.get());
  }

  /**
   * Fails with the given message rather than returning null.
   */
  public static NoteFileCache provideContentProvider(Account account) {
    return Preconditions.checkNotNull(AccountUtils2.getFileHelper(account), "Cannot return null from a non-@Nullable @Provides method");
  }
}
