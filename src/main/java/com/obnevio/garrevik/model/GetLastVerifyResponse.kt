/*
 * Pairs a status with optional verification data, which defaults to null.
 */
package com.obnevio.garrevik.model

import androidx.annotation.Keep

@Keep
data class GetLastVerifyResponse(val status: Status, val data: VerifyData? = null)
