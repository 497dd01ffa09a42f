package com.obnevio.paywall.discount.bean

import json.Column

/**
 * JSON bean; icon, x2 and x3 may each be null, so check them before reading dark or light.
 */
open class PayWallDiscountNewUserBean {

    @Column("promo_code")
    var promotionCode: String = ""

    @Column("target_account_type")
    var targetAccountType: String = ""

    @Column("days")
    var days: Int = 0

    @Column("icon")
    var icon: IconBean? = null

    /**
     * Keyed by density, 2x and 3x, each with dark and light variants.
     */
    class IconBean {

        @Column("2x")
        var x2: IconSizeBean? = null

        @Column("3x")
        var x3: IconSizeBean? = null

        class IconSizeBean {

            @Column("dark")
            var dark: String = ""

            @Column("light")
            var light: String = ""
        }
    }
}
