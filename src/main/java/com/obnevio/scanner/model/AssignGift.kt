package com.obnevio.scanner.model

import androidx.annotation.Keep
import com.squareup.moshi.JsonClass

/**
 * 派发的礼品卡信息，包括状态和过期时间和 [giftSkuInfo]
 */
@Keep
@JsonClass(generateAdapter = true)
data class AssignGift(
    val giftCode: String,
    val giftSku: String,
    val expireAt: Long,
    val status: GiftStatus,
    var giftSkuInfo: GiftSkuInfo? = null
)
