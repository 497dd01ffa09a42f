/*
 * Holds one A/B test's settings and its nullable Group; both status checks compare against
 * GroupStatus ordinals, so reordering that enum changes their results.
 */
package com.obnevio.abtest

import androidx.annotation.Keep
import promo.GroupStatus

@Keep
data class Data(
    val testGuid: String,
    val frequency: Long,
    val group: Group?,
    val startTime: String,
    val endTime: String,
    val status: Int,
    val dataVersion: Long,
    val winGrouped: Boolean
) {
    fun isTestAborted(): Boolean {
        return status == GroupStatus.NOT_AVAILABLE.ordinal
    }

    fun isTestAvailable(): Boolean {
        return status == GroupStatus.NORMAL.ordinal
    }
}
