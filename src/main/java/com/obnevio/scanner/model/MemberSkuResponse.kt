/*
 * Serializable holder for a membership SKU response: two SKU lists that start empty, an optional
 * promotion and common response, and a recurring-year flag that defaults to false.
 */
package com.obnevio.scanner.model

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class MemberSkuResponse : Serializable{
    var commonResponse: EquityResponse.CommonResponse? = null
    var hasRecurringYear = false
    var promotionInfo: PromotionInfo? = null
    var skuDetails = ArrayList<SkuDetail>()
    var originalSkuDetails = ArrayList<SkuDetail>()
}
