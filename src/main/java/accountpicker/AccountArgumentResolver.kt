/*
 * Resolves the AccountListener for an activity or fragment. It reads the account from the intent
 * or fragment arguments, falls back to the sole account, and looks the account up in the account
 * manager's component map. It returns null when no account is found.
 */
package accountpicker

import android.app.Activity
import androidx.fragment.app.Fragment
import account2.Account2
import account2.AccountManager2
import account2.getAccount
import app.component.ActivityComponentFactory
import app.component.FragmentComponentFactory

class AccountArgumentResolver(private val accountManager: AccountManager2) : ActivityComponentFactory<AccountListener?>, FragmentComponentFactory<AccountListener?> {

    /**
     * Returns the account only when exactly one exists. With zero or two or more accounts it
     * returns null, so there is no fallback.
     */
    private fun findSingleAccount(): Account2? {
        val accounts = accountManager.getAccounts()
        return if (accounts.size == 1) accounts[0] else null
    }

    override fun create(activity: Activity): AccountListener? {
        val account = activity.intent?.getAccount(accountManager)
                ?: findSingleAccount()
                ?: return null

        return accountManager.getComponents()[account]
    }

    override fun create(fragment: Fragment): AccountListener? {
        val account = fragment.arguments?.getAccount(accountManager)
                ?: findSingleAccount()
                ?: return null
        return accountManager.getComponents()[account]
    }
}
