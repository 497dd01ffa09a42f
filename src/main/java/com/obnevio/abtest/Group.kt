/*
 * Describes one group: guid, name defaulting to empty, basic flag, nullable attribute map.
 */
package com.obnevio.abtest

import androidx.annotation.Keep

@Keep
data class Group(
    val guid: String,
    val name: String? = "",
    val basic: Boolean,
    val attributeValues: Map<String, String>?
)
