/*
 * Holds a connection check's result: whether a connection exists, and the full name.
 */
package com.obnevio.c2t.bean

import androidx.annotation.Keep

@Keep
data class C2tCheckConnectionDataBean(
    val hasConnection: Boolean?,
    val fullName: String?
)
