/*
 * Holds one product option, with price, term and renewal strings, flags, priority numbers and
 * nested credit, incentive and real-price objects, all nullable and mutable.
 */
package com.obnevio.scanner.discount

import androidx.annotation.Keep

@Keep
data class YearSku(
    var creditAmount: CreditAmount?,
    var defaultSelected: Boolean?,
    var displayPriority: Int?,
    var incentive: Incentive?,
    var isRecurring: Boolean?,
    var price: String?,
    var productName: String?,
    var realPrice: RealPrice?,
    var renewalDate: String?,
    var selectable: Boolean?,
    var serviceLevel: Int?,
    var skuCode: String?,
    var term: String?
)
