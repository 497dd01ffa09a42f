package accountpicker;

import account2.AccountManager2;
import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Builds a new AccountArgumentResolver around the account manager on every get().
 */
public final class AccountArgumentResolverFactory implements Factory<AccountArgumentResolver> {
  private final Provider<AccountManager2> accountManagerProvider;

  public AccountArgumentResolverFactory(Provider<AccountManager2> accountManagerProvider) {
    this.accountManagerProvider = accountManagerProvider;
  }

  public static AccountArgumentResolverFactory create(Provider<AccountManager2> accountManagerProvider) {
    return new AccountArgumentResolverFactory(accountManagerProvider);
  }

  public static AccountArgumentResolver newInstance(AccountManager2 accountManager) {
    return new AccountArgumentResolver(accountManager);
  }

  @Override
  public AccountArgumentResolver get() {
    return newInstance(accountManagerProvider.get());
  }
}
