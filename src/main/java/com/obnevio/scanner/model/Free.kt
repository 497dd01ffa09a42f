/*
 * A serializable wrapper around a single mutable string value.
 */
package com.obnevio.scanner.model

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class Free(var value: String) : Serializable
