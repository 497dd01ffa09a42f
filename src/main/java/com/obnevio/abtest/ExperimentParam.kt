/*
 * Carries client, version, device token, app type and test guid together.
 */
package com.obnevio.abtest

import androidx.annotation.Keep

@Keep
class ExperimentParam(
    val client: Int,
    val version: String,
    val deviceToken: String,
    val appType: Int,
    val testGuid: String
)
