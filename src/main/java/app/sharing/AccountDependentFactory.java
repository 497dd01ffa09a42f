/*
 * Dagger factory that builds an AccountResourceAdapter from the AccountManager2 supplied by its
 * provider.
 */
package app.sharing;

import javax.inject.Provider;

import com.evernote.client.AccountManager2;

public final class AccountDependentFactory implements dagger.internal.Factory<AccountResourceAdapter> {
  private final Provider<AccountManager2> accountProvider;

  public AccountDependentFactory(Provider<AccountManager2> accountProvider) {
    this.accountProvider = accountProvider;
  }

  /**
   * Static entry point that does the same as the constructor.
   */
  public static AccountDependentFactory create(Provider<AccountManager2> accountProvider) {
    return new AccountDependentFactory(accountProvider);
  }

  /**
   * Reads the provider on every call and builds a new adapter each time, so get() caches nothing.
   */
  public static AccountResourceAdapter provideInstance(
      Provider<AccountManager2> accountProvider) {
    return new AccountResourceAdapter(accountProvider.get());
  }

  @Override
  public AccountResourceAdapter get() {
    return provideInstance(accountProvider);
  }
}
