/*
 * Request parameters made of an assignTask label and a size, with @Keep guarding them from
 * shrinking.
 */
package com.obnevio.scanner.request

import androidx.annotation.Keep

@Keep
data class OrdersWithAssignTaskRequestParams(
        val assignTask: String,//任务标签
        val size: Int
)
