/*
 * Gift SKU entry whose fields all default: UNKNOWN type, empty SKU and day zero.
 */
package com.obnevio.scanner.model

import androidx.annotation.Keep
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
@Keep
data class GiftSkuInfo(
    val type: GiftType = GiftType.UNKNOWN,
    val giftSku: String = "",
    val day: Int = 0
)
