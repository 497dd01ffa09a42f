/*
 * Gift lifecycle states, each paired with the integer code used in JSON.
 */
package com.obnevio.scanner.model

import androidx.annotation.Keep
import com.squareup.moshi.JsonClass

/**
 * 礼品状态
 */
@Keep
@JsonClass(generateAdapter = false)
enum class GiftStatus(val value: Int) {
    //初始
    INIT(1),

    //领取
    RECEIVED(2),

    //核销
    REDEEMED(3),

    //终止
    EXPIRED(4);

    companion object {

        /**
         * Unknown codes, such as 0 or 9, map to INIT, and the lookup map is rebuilt on each call.
         */
        fun fromValue(value: Int): GiftStatus {
            return values().associateBy(GiftStatus::value).getOrDefault(value, INIT)
        }
    }
}
