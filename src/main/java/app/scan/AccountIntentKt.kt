/*
 * Extension that stores an account in the intent through the account manager and returns the same
 * intent for chaining.
 */
@file:JvmName("AccountIntentKt")

package app.scan

import android.content.Intent
import com.evernote.client.Account2
import com.evernote.util.ServiceLocator

fun Intent.attachAccount(account: Account2?): Intent {
    ServiceLocator.accountManager().putAccountIntentExtra(this, account)
    return this
}
