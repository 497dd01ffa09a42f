/*
 * Sets the accountInterceptor field of an AccountAppStartedReceiver to the given resolver through
 * one static call.
 */
package account2;

import accountpicker.AccountArgumentResolver;
import com.evernote.android.account.AccountAppStartedReceiver;

public final class AccountAppStartedReceiverMembersInjector {
  public static void injectLauncher(AccountAppStartedReceiver instance, AccountArgumentResolver launcher) {
    instance.accountInterceptor = launcher;
  }
}
