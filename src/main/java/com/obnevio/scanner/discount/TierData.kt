package com.obnevio.scanner.discount

import androidx.annotation.Keep

/**
 * 套餐当前档位信息
 */
@Keep
data class TierData(
    var canCancel: Boolean?,
    var currentPayPlatform: String?,
    var currentPayType: String?,
    var currentServiceLevel: String?,
    var currentServicePeriod: String?,
    var daysLeft: Int?,
    var defaultPaymentMethod: String?,
    var expireDate: String?,
    var isRenewing: Boolean?,
    var paywallEligible: Boolean?,
    var redemptionCode: String?
)
