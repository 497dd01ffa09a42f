/*
 * Order record that Moshi reads and writes as JSON, holding order identity, two timestamps and a
 * gift list; only the gift list can be replaced after construction.
 */
package com.obnevio.scanner.model

import androidx.annotation.Keep
import com.squareup.moshi.JsonClass

@Keep
@JsonClass(generateAdapter = true)
data class OrdersWithAssignGift(
    val orderNumber: String,
    val orderTitle: String,
    val orderCreated: Long,
    val giftCodeExpireAt: Long,
    var assignGifts: List<AssignGift>
)
