/*
 * Pairs nullable code and message strings with a nullable result.
 */
package com.obnevio.scanner.discount

import androidx.annotation.Keep

@Keep
data class PeanutsPaymentBean(
    var code: String?,
    var message: String?,
    var result: PeanutsPaymentInfo?
)
