/*
 * Classifies the active or default account into one of four AccountType values. Each access of
 * accountType asks ServiceLocator's account manager again, so nothing is cached between calls.
 */
package app.common.support

import com.evernote.client.Account2
import com.evernote.util.ServiceLocator

/**
 * Resolves account type.
 */
object AccountTypeResolver {

    // CHECKSTYLE:OFF
    enum class AccountType {
        BUSINESS_BUSINESS, BUSINESS_PERSIONAL, PERSIONAL, EN
    }
    // CHECKSTYLE:ON


    private val account: Account2
        get() = ServiceLocator.accountManager().activeOrDefault

    /**
     * The checks run in a fixed order and the first match wins. An expired active account gives
     * BUSINESS_BUSINESS, then any expired entry in allAccounts gives BUSINESS_PERSIONAL, then a
     * deactivated active account gives EN, and otherwise PERSIONAL.
     */
    val accountType: AccountType
        get() {
            if (account.isExpired) {
                return AccountType.BUSINESS_BUSINESS
            }
            var hasExpiredBusinessThroughAlternateAccount = false
            // The loop variable shadows the account property, so isExpired here is read from each
            // listed account rather than from the active one.
            for (account in ServiceLocator.accountManager().allAccounts) {
                if (account.isExpired) {
                    hasExpiredBusinessThroughAlternateAccount = true
                }
            }
            if (hasExpiredBusinessThroughAlternateAccount) {
                return AccountType.BUSINESS_PERSIONAL
            }

            if (account.accountInfo.isAccountDeactivated) {
                return AccountType.EN
            }
            return AccountType.PERSIONAL
        }
}
