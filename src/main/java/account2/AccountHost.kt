/*
 * Lets a host expose its account manager and register app-start receivers.
 */
package account2

import com.evernote.android.account.AccountAppStartedReceiver

interface AccountHost {
    fun getAccountManager(): AccountManager2
    fun registerAppStartedReceiver(receiver: AccountAppStartedReceiver)
}
