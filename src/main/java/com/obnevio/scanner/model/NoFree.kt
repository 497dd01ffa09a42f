/*
 * Serializable wrapper that carries a single mutable string value.
 */
package com.obnevio.scanner.model

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class NoFree(
    var value: String
) : Serializable
