/*
 * Serializable promotion data: a coupon price, a list of product codes and a redemption code, each
 * with a default value.
 */
package com.obnevio.scanner.model

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class PromotionInfo : Serializable{
    var couponPrice:Double = 0.0
    var productCodes = ArrayList<String>()
    var redemptionCode = ""
}
