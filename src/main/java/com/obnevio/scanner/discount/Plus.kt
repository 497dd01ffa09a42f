/*
 * Describes an offering with one-time and recurring options; every field is nullable.
 */
package com.obnevio.scanner.discount

import androidx.annotation.Keep

@Keep
data class Plus(
    var defaultSelected: Boolean?,
    var oneTime: OneTime?,
    var promotionName: String?,
    var recurring: Recurring?,
    var selectable: Boolean?,
    var serviceLevel: Int?
)
