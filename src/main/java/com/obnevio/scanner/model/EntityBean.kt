/*
 * A serializable pair of a mutable name and its Values, both required on construction.
 */
package com.obnevio.scanner.model

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class EntityBean(
    var name: String,
    var values: Values
) : Serializable
