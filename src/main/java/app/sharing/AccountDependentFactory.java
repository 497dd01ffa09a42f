package app.sharing;

import cj.a;

import com.evernote.client.AccountManager2;

/**
 * Every get() builds a new AccountResourceAdapter, reading the provider each time.
 */
public final class AccountDependentFactory implements th.b_2<AccountResourceAdapter> {
  private final a<AccountManager2> accountProvider;

  public AccountDependentFactory(a<AccountManager2> accountProvider) {
    this.accountProvider = accountProvider;
  }

  public static AccountDependentFactory create(a<AccountManager2> accountProvider) {
    return new AccountDependentFactory(accountProvider);
  }

  public static AccountResourceAdapter provideInstance(
      a<AccountManager2> accountProvider) {
    return new AccountResourceAdapter(accountProvider.get());
  }

  @Override
  public AccountResourceAdapter get() {
    return provideInstance(accountProvider);
  }
}
