/*
 * Serializable, mutable description of one purchasable SKU: names, prices, trial and renewal
 * settings, selection state and ordering fields. Every field has a non-null default except
 * incentive.
 */
package com.obnevio.scanner.model

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class SkuDetail  : Serializable {
    var term = ""
    var productName = ""
    var productNameEn = ""
    var productCode = ""
    var incentive: Incentive? = null     //体验卡
    var decrementPrice = 0.0
    var price = 0.0
    var priceAsMonthlyAmount = ""
    var freeTrail = false
    var recurring = false
    var freeTrailDays = 0
    var renewalDate = ""
    var realPrice = RealPrice()
    var defaultSelected = false
    var selected = false
    var productValue = 0
    var displayPriority = 0
    var nextSku = ""
}
