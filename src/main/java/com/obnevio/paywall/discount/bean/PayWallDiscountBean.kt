/*
 * A Gson data model for a paywall discount: a promo code plus a text object holding cn and en
 * strings, each mapped from the JSON key named in its annotation.
 */
package com.obnevio.paywall.discount.bean

import com.google.gson.annotations.SerializedName

open class PayWallDiscountBean {

    @SerializedName("promo_code")
    var promotionCode: String = ""

    @SerializedName("text")
    var text: PayWallTextBean? = null

    class PayWallTextBean {

        @SerializedName("cn")
        var cn: String = ""

        @SerializedName("en")
        var en: String = ""
    }
}
