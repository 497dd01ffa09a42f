/*
 * Maps GiftType to its string value and back, and unmatched strings read as UNKNOWN.
 */
package com.obnevio.scanner.model

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

class GiftTypeAdapter {
    @FromJson
    fun fromJson(value: String): GiftType = GiftType.fromValue(value)

    @ToJson
    fun toJson(type: GiftType): String = type.value

}
