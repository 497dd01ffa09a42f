/*
 * Maps GiftStatus to its integer code and back, and unknown codes read as INIT.
 */
package com.obnevio.scanner.model

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

class GiftStatusAdapter {
    @FromJson
    fun fromJson(value: Int): GiftStatus = GiftStatus.fromValue(value)

    @ToJson
    fun toJson(status: GiftStatus): Int = status.value
}
