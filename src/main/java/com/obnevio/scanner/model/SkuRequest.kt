/*
 * Serializable request body carrying a product type, a promo code, a fixed fetch type and a price
 * tier that defaults to normal.
 */
package com.obnevio.scanner.model

import androidx.annotation.Keep

import java.io.Serializable

import pricing.PriceTier

@Keep
class SkuRequest : Serializable {
    var productType: String? = null
    var promoCode : String? = null
    val fetchType = 3
    var multiVersionControl = PriceTier.NORMAL_PRICE.type
}
