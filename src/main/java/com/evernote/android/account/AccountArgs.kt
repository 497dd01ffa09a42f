package com.evernote.android.account

import account2.Account2
import account2.putAccount
import android.os.Bundle

/**
 * Puts an account into fragment arguments, keyed by its user id as the account intent extras are.
 */
object AccountArgs {
    @JvmStatic
    fun putAccount(args: Bundle, account: Account2?) {
        args.putAccount(account)
    }
}
