/*
 * Serializable holder of two separate lists of SkuInfoBean, each starting empty rather than null.
 */
package com.obnevio.scanner.model

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class SkuInfo : Serializable {
    var scannerPaymentSkuInfo: ArrayList<SkuInfoBean> = arrayListOf()
    var raiseScannerPaymentSkuInfo: ArrayList<SkuInfoBean> = arrayListOf()
}
