/*
 * Stores an account in an Intent or Bundle as the int extra EXTRA_ACCOUNT_ID, and reads it back by
 * matching that number against the manager's accounts. Writers store userIdCompat, so an active
 * business account travels as a negative number. Passing a null account removes the extra.
 */
@file:JvmName("AccountIntentKt")

package account2

import android.content.Intent
import android.os.Bundle

fun Intent.getAccount(accountManager: AccountManager2): Account2? {
    val accountId = getIntExtra("EXTRA_ACCOUNT_ID", 0)
    return findAccountById(accountId, accountManager)
}

fun Bundle.getAccount(accountManager: AccountManager2): Account2? {
    return findAccountById(getInt("EXTRA_ACCOUNT_ID", 0),
        accountManager)
}

private fun findAccountById(accountId: Int, accountManager: AccountManager2): Account2? {
    // Zero stands for a missing extra, so the lookup skips the list. The reader returns null when
    // no account has that number.
    return if (accountId != 0) {
        accountManager.getAccounts().firstOrNull {
            it.userIdCompat == accountId
        }
    } else {
        null
    }
}

fun Intent.putAccount(account: Account2?) = apply {
    if (account != null) {
        putExtra("EXTRA_ACCOUNT_ID", account.userIdCompat)
    } else {
        removeExtra("EXTRA_ACCOUNT_ID")
    }
}

fun Bundle.putAccount(account: Account2?) {
    if (account != null) {
        putInt("EXTRA_ACCOUNT_ID", account.userIdCompat)
    } else {
        remove("EXTRA_ACCOUNT_ID")
    }
}
