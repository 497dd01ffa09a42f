/*
 * Carries the same fields as ExperimentParam except appType, for one testGuid.
 */
package com.obnevio.abtest

import androidx.annotation.Keep

@Keep
class WinGroupParam(
    val client: Int,
    val version: String,
    val deviceToken: String,
    val testGuid: String
)
