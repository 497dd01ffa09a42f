/*
 * Wraps the required gift list carried inside the response's data object.
 */
package com.obnevio.scanner.model

import androidx.annotation.Keep
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
@Keep
data class GetOrdersWithAssignTaskData(
    val gift: List<OrdersWithAssignGift>
)
