@file:JvmName("AccountMaps")

package account

import account2.Account2
import account2.AccountHost
import android.content.Context
import app.component.ComponentFinder

/** Get a value from [AccountManager.accountMap] keyed by the specific [Account2], found through this [ComponentFinder] */
@Suppress("UNCHECKED_CAST")
fun <T> ComponentFinder.getForAccount(context: Context, account: Account2): T = getAccountMap<T>(context)[account] as T

/** Get the generic [Account2]-keyed map from [AccountManager] */
@Suppress("UNCHECKED_CAST")
fun <T> ComponentFinder.getAccountMap(context: Context): Map<Account2, T> =
    findComponent(context, AccountHost::class.java).getAccountManager().getComponents() as Map<Account2, T>
