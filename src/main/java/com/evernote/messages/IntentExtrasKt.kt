/*
 * Stores and reads the interstitial's monthly price, yearly price and offer code as Intent extras.
 * Each price pair of private reader and writer uses the same key, so a value written by a put
 * function is returned by the matching get function. The internal wrappers expose only these get
 * and put pairs to the package.
 */
package com.evernote.messages

import android.content.Intent
import com.evernote.billing.prices.Price

private fun Intent.readMonthlyPrice(): Price? {
    return this.getSerializableExtra("MONTHLY_PRIBillingPresentationExperimentCE_INTENT_EXTRA") as Price?
}

private fun Intent.readYearlyPrice(): Price? {
    return this.getSerializableExtra("YEARLY_PRICE_INTENT_EXTRA") as Price?
}

private fun Intent.writeMonthlyPrice(price: Price?) {
    putExtra("MONTHLY_PRIBillingPresentationExperimentCE_INTENT_EXTRA", price)
}

private fun Intent.writeYearlyPrice(price: Price?) {
    putExtra("YEARLY_PRICE_INTENT_EXTRA", price)
}

/**
 * Returns null when no monthly price was stored or null was stored.
 */
internal fun Intent.getMonthlyPrice(): Price? = readMonthlyPrice()
internal fun Intent.putMonthlyPrice(price: Price?) = writeMonthlyPrice(price)

internal fun Intent.getYearlyPrice(): Price? = readYearlyPrice()
internal fun Intent.putYearlyPrice(price: Price?) = writeYearlyPrice(price)

/**
 * A missing offer code comes back as an empty string, never null.
 */
fun Intent.getOfferCode(): String = this.getStringExtra("OFFER_CODE_INTENT_EXTRA") ?: ""
fun Intent.putOfferCode(offerCode: String) {
    putExtra("OFFER_CODE_INTENT_EXTRA", offerCode)
}
