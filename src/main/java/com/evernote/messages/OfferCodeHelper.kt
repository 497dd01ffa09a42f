/*
 * Reads the offer code from an interstitial activity's launching Intent.
 */
package com.evernote.messages

abstract class OfferCodeHelper {
    companion object {
        @JvmStatic
        fun extractOfferCode(activity: InterstitialActivity): String {
            val intent = activity.intent
            // getOfferCode already yields an empty string when absent, so this returns that.
            return requireNotNull(intent.getOfferCode())
        }
    }
}
