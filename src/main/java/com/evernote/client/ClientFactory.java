/*
 * A Dagger factory that builds a new com.evernote.client.AccountManager2 on every get() call. The
 * six providers are captured at construction and resolved only inside newClient. newClient passes
 * their current values by position to the AccountManager2 constructor, so the argument order must
 * stay in step with that constructor. create and the public constructor are equivalent. newClient
 * can also be called directly with providers when no factory instance is needed.
 */
package com.evernote.client;

import android.content.Context;

import com.evernote.storage.StorageHelper2;
import com.evernote.util.CookieHelper;
import com.evernote.util.NoteFileStore;
import dagger.internal.Factory;
import javax.inject.Provider;
import notifications.NotificationChannelManager;

public final class ClientFactory implements Factory<AccountManager2> {
  private final Provider<Context> contextProvider;

  private final Provider<StorageHelper2> storageProvider;

  /**
   * Supplies the account2.AccountManager2 type, a different class from the AccountManager2 this
   * factory returns.
   */
  private final Provider<account2.AccountManager2> clientProvider;

  private final Provider<NotificationChannelManager> networkProvider;

  private final Provider<NoteFileStore> settingsProvider;

  private final Provider<CookieHelper> featureProvider;

  /**
   * Only stores the providers without calling them, so every dependency is resolved later, at
   * get().
   */
  public ClientFactory(
      Provider<Context> contextProvider,
      Provider<StorageHelper2> storageProvider,
      Provider<account2.AccountManager2> clientProvider,
      Provider<NotificationChannelManager> networkProvider,
      Provider<NoteFileStore> settingsProvider,
      Provider<CookieHelper> featureProvider) {
    this.contextProvider = contextProvider;
    this.storageProvider = storageProvider;
    this.clientProvider = clientProvider;
    this.networkProvider = networkProvider;
    this.settingsProvider = settingsProvider;
    this.featureProvider = featureProvider;
  }

  public static ClientFactory create(
      Provider<Context> contextProvider,
      Provider<StorageHelper2> storageProvider,
      Provider<account2.AccountManager2> clientProvider,
      Provider<NotificationChannelManager> networkProvider,
      Provider<NoteFileStore> settingsProvider,
      Provider<CookieHelper> featureProvider) {
    return new ClientFactory(
        contextProvider,
        storageProvider,
        clientProvider,
        networkProvider,
        settingsProvider,
        featureProvider);
  }

  public static AccountManager2 newClient(
      Provider<Context> contextProvider,
      Provider<StorageHelper2> storageProvider,
      Provider<account2.AccountManager2> clientProvider,
      Provider<NotificationChannelManager> networkProvider,
      Provider<NoteFileStore> settingsProvider,
      Provider<CookieHelper> featureProvider) {
    // Each provider's get() is called here once per built client; the factory itself caches
    // nothing.
    return new AccountManager2(
        contextProvider.get(),
        storageProvider.get(),
        clientProvider.get(),
        networkProvider.get(),
        settingsProvider.get(),
        featureProvider.get());
  }

  @Override
  public AccountManager2 get() {
    return newClient(
        contextProvider,
        storageProvider,
        clientProvider,
        networkProvider,
        settingsProvider,
        featureProvider);
  }
}
