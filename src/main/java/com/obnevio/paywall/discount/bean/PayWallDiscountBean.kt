package com.obnevio.paywall.discount.bean

import json.Column

/**
 * JSON bean; text holds the cn and en variants, and may be null.
 */
open class PayWallDiscountBean {

    @Column("promo_code")
    var promotionCode: String = ""

    @Column("text")
    var text: PayWallTextBean? = null

    class PayWallTextBean {

        @Column("cn")
        var cn: String = ""

        @Column("en")
        var en: String = ""
    }
}
