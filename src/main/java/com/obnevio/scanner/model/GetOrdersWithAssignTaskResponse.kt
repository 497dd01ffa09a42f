/*
 * Top-level response envelope whose required data field holds the gift list.
 */
package com.obnevio.scanner.model

import androidx.annotation.Keep
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
@Keep
data class GetOrdersWithAssignTaskResponse(
    val data: GetOrdersWithAssignTaskData
)
