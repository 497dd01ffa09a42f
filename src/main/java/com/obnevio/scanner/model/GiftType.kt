/*
 * Gift kinds, each paired with the lowercase string used in JSON.
 */
package com.obnevio.scanner.model

import androidx.annotation.Keep
import com.squareup.moshi.JsonClass

@Keep
@JsonClass(generateAdapter = false)
enum class GiftType(val value: String){
    // 未知类型
    UNKNOWN("unknown"),
    YXBJ("yxbj"),
    //时长
    TIME("time"),
    //集字符
    COLLECTOR("collector");

    companion object {

        /**
         * Matching is exact and case-sensitive, so any unmatched string, such as "TIME", yields
         * UNKNOWN.
         */
        fun fromValue(value: String): GiftType {
            return values().associateBy(GiftType::value).getOrDefault(value, UNKNOWN)
        }
    }
}
