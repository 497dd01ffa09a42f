/*
 * Serializable pair of optional EnZn texts, one for each of two lines.
 */
package com.obnevio.scanner.model

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class SkuBuyButtonTitleTip  : Serializable {
    var firstLineText: EnZn? = null
    var secondLineText: EnZn? = null
}
