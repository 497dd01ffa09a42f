/*
 * A Gson data model for a new-user paywall offer: a promo code, a target account type, a day count
 * and nested icon strings. The icon strings are grouped first by 2x and 3x and then by dark and
 * light. Strings default to empty and days to zero.
 */
package com.obnevio.paywall.discount.bean

import com.google.gson.annotations.SerializedName

open class PayWallDiscountNewUserBean {

    @SerializedName("promo_code")
    var promotionCode: String = ""

    @SerializedName("target_account_type")
    var targetAccountType: String = ""

    @SerializedName("days")
    var days: Int = 0

    @SerializedName("icon")
    var icon: IconBean? = null

    class IconBean {

        /**
         * Kotlin names can't start with a digit, so the JSON keys 2x and 3x are mapped onto x2 and
         * x3.
         */
        @SerializedName("2x")
        var x2: IconSizeBean? = null

        @SerializedName("3x")
        var x3: IconSizeBean? = null

        class IconSizeBean {

            @SerializedName("dark")
            var dark: String = ""

            @SerializedName("light")
            var light: String = ""
        }
    }
}
