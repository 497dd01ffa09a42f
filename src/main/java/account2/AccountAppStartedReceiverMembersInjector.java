package account2;

import accountpicker.AccountLauncher;
import com.evernote.android.account.AccountAppStartedReceiver;
import sh.b_2;

public final class AccountAppStartedReceiverMembersInjector implements b_2<AccountAppStartedReceiver> {
  /**
   * Sets the field directly, so this must run before the receiver uses accountInterceptor.
   */
  public static void injectLauncher(AccountAppStartedReceiver instance, AccountLauncher launcher) {
    instance.accountInterceptor = launcher;
  }
}
