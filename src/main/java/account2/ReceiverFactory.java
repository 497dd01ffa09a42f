/*
 * Provides AccountManager2 to dependency injection through one shared factory instance whose get
 * builds a new AccountManager2 on each call.
 */
package account2;

import dagger.internal.Factory;

public final class ReceiverFactory implements Factory<AccountManager2> {
  private static final ReceiverFactory INSTANCE = new ReceiverFactory();

  public static ReceiverFactory create() {
    return INSTANCE;
  }

  public static AccountManager2 newInstance() {
    return new AccountManager2();
  }

  @Override
  public AccountManager2 get() {
    return newInstance();
  }
}
