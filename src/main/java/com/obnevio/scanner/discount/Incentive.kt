/*
 * Groups three nullable records, and each may be absent independently.
 */
package com.obnevio.scanner.discount

import androidx.annotation.Keep

@Keep
data class Incentive(
    var alipay: Alipay?,
    var balancepay: Balancepay?,
    var wxpay: Wxpay?
)
