package com.obnevio.scanner.discount

import androidx.annotation.Keep

/**
 * 微信支付优惠信息
 */
@Keep
data class Wxpay(
    var amountSaved: String?,
    var discountedPrice: String?,
    var discountedPriceAsMonthly: String?,
    var discountedValue: String?,
    var incentiveType: String?,
    var percentSaved: Int?,
    var periodAmount: Int?,
    var periodUnit: String?,
    var promotionName: String?,
    var promotionPeriodAmount: Int?,
    var promotionPeriodUnit: String?,
    var promotionPrice: String?,
    var promotionRealPriceAsMonthly: Int?,
    var promotionTerm: String?,
    var renewalDate: String?,
    var totalPrice: String?
)
