/*
 * Serializable pair of prices named per payment channel; their setters are private, so outside
 * code can only read them.
 */
package com.obnevio.scanner.model

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class RealPrice : Serializable{
    var alipay: Double = 0.0
        private set
    var wxpay : Double = 0.0
        private set
}
