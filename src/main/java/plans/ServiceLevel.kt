package plans

import account2.ServiceLevel

/**
 * Maps this ServiceLevel to the matching [account2.ServiceLevel], falling back to BASIC.
 */
fun ServiceLevel.toSubscriptionLevel(): account2.ServiceLevel =
    when (this) {
        // Any level not listed here falls to BASIC instead of failing, so a new level needs its
        // own line to keep its tier.
        ServiceLevel.BASIC -> account2.ServiceLevel.BASIC
        ServiceLevel.PLUS -> account2.ServiceLevel.PLUS
        ServiceLevel.PREMIUM -> account2.ServiceLevel.PREMIUM
        ServiceLevel.BUSINESS -> account2.ServiceLevel.BUSINESS
        ServiceLevel.PRO -> account2.ServiceLevel.PRO
        else -> account2.ServiceLevel.BASIC
    }
