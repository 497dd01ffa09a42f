/*
 * Code defaults to zero and message to null when not given.
 */
package com.obnevio.garrevik.model

import androidx.annotation.Keep

@Keep
data class Status(val code: Int = 0, val message: String? = null)
