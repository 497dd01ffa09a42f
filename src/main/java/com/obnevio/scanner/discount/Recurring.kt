/*
 * Pairs a nullable selectable flag with an optional YearSku record.
 */
package com.obnevio.scanner.discount

import androidx.annotation.Keep

@Keep
data class Recurring(
    var selectable: Boolean?,
    var yearSku: YearSku?
)
