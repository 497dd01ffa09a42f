package account2;

import accountpicker.AccountLauncher;
import com.evernote.android.account.AccountAppStartedReceiver;

public final class AccountAppStartedReceiverMembersInjector {
  /**
   * Sets the field directly, so this must run before the receiver uses accountInterceptor.
   */
  public static void injectLauncher(AccountAppStartedReceiver instance, AccountLauncher launcher) {
    instance.accountInterceptor = launcher;
  }
}
