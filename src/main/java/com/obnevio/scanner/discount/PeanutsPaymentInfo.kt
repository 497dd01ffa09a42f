/*
 * Holds optional extra, SKU and tier data in one record.
 */
package com.obnevio.scanner.discount

import androidx.annotation.Keep

@Keep
data class PeanutsPaymentInfo(
    var extraData: ExtraData?,
    var skuData: SkuData?,
    var tierData: TierData?
)
