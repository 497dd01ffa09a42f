/*
 * A serializable pair of nullable strings, en and zn, both null until set.
 */
package com.obnevio.scanner.model

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class EnZn : Serializable {
    var en: String? = null
    var zn: String? = null
}
