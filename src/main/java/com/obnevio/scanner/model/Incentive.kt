/*
 * Serializable holder for mutable Alipay and Wxpay objects.
 */
package com.obnevio.scanner.model

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class Incentive(var alipay: Alipay, var wxpay: Wxpay): Serializable {

}
