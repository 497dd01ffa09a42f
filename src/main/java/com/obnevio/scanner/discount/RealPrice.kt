/*
 * Groups three nullable integer amounts under alipay, balancepay and wxpay.
 */
package com.obnevio.scanner.discount

import androidx.annotation.Keep

@Keep
data class RealPrice(
    var alipay: Int?,
    var balancepay: Int?,
    var wxpay: Int?
)
