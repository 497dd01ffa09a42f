/*
 * Wraps a message and numeric code around Data that may be null.
 */
package com.obnevio.abtest

import androidx.annotation.Keep

@Keep
data class ExperimentResult(
    val message: String,
    val code: Long,
    val data: Data?
)
