/*
 * Student verification record whose text fields default to empty strings, while expire and
 * verified default to false.
 */
package com.obnevio.garrevik.model

import androidx.annotation.Keep

@Keep
data class VerifyData(
    val username: String? = "",
    val email: String? = "",
    val startTime: String? = "",
    val endTime: String? = "",
    val major: String? = "",
    val universityName: String? = "",
    val expire: Boolean = false,
    val verified: Boolean = false
)
