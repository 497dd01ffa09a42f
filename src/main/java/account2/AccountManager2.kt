/*
 * Keeps in-memory accounts, each paired with a listener, and picks a primary account among them.
 */
package account2

import accountpicker.AccountListener

class AccountManager2 {
    private var accounts = emptyList<Account2>()

    private var components = emptyMap<Account2, AccountListener>()

    fun addAccount(account: Account2, component: AccountListener) {
        // An account already present, judged by equals, is ignored, so its first listener stays.
        if (account !in accounts) {
            accounts += account
            components += account to component
        }
    }

    fun getPrimaryAccount(): Account2? = if (accounts.isEmpty()) {
        null
    } else {
        // Returns the first active account, else the earliest added; for example, [inactive A,
        // active B] gives B.
        accounts.firstOrNull { it.isActive } ?: accounts[0]
    }

    fun getAccounts(): List<Account2> {
        return accounts
    }

    fun getComponents(): Map<Account2, AccountListener> = components

    fun removeAccount(account: Account2) {
        accounts -= account
        components -= account
    }
}
