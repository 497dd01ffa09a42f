/*
 * Moshi-serializable product code with its gift SKU codes and an info list that is empty by
 * default.
 */
package com.obnevio.scanner.model

import androidx.annotation.Keep
import com.squareup.moshi.JsonClass

@Keep
@JsonClass(generateAdapter = true)
data class AssignTaskSkuConfig(
    val productCode: String,
    var giftSkus: List<String>,
    var giftSkuInfoList: List<GiftSkuInfo> = emptyList()
)
