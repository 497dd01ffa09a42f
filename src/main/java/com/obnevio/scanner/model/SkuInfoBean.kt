/*
 * Serializable display settings for one SKU. The identifying strings default to empty, the
 * recommend flag defaults to false, and the button titles, tips and recommendation texts are
 * nullable, with separate recurring variants of the tip and the bottom content.
 */
package com.obnevio.scanner.model

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class SkuInfoBean : Serializable {
    var term = ""
    var productName = ""
    var productCode = ""
    var buyButtonTitle:EnZn? = null
    var buyButtonTitleTip: SkuBuyButtonTitleTip? = null
    var recurringBuyButtonTitleTip: SkuBuyButtonTitleTip? = null
    var showRecommendTip:Boolean = false
    var recommendContent:EnZn? = null
    var bottomRecommendContent:EnZn? = null
    var recurringBottomRecommendContent:EnZn? = null
}
