/*
 * Fixed values for the referral promotion: invite target, prize content key, promo code and offer
 * code.
 */
package com.evernote.android.multishotcamera.magic.promo

internal object NewUserPromoConst {
    const val NEED_INVITE_COUNT = 3

    const val PRIZE_CONTENT = "SCANNER_15_DAYS_AFTER_FINISH_INVITE"

    const val PRIZE_PROMO_CODE = "31cd353b2dbaf68a098164cd13ff673a"

    const val OFFER_CODE_REFERRAL = "referral"
}
