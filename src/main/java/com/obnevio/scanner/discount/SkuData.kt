/*
 * Wraps a single optional Plus record in a mutable field.
 */
package com.obnevio.scanner.discount

import androidx.annotation.Keep

@Keep
data class SkuData(
    var plus: Plus?
)
