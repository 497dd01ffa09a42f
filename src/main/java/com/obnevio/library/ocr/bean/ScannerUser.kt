/*
 * Holds a scanner user's quotas, limits and flags as mutable properties extending
 * CommonResponseBean; every parameter has a zero, false or empty default.
 */
package com.obnevio.library.ocr.bean

import androidx.annotation.Keep

/**
 * Keep stops shrinking from removing or renaming it; all-default parameters also yield a
 * no-argument constructor.
 */
@Keep
data class ScannerUser(
        var ocrLeft: Int = 0,
        var level: Int = 0,
        var batchOcr: Boolean = false,
        var localSaveDays: Int = 0,
        var useSafeWaterMark: Boolean = false,
        var removeWaterMark:Boolean=false,
        var renewSubscription:Boolean=false,
        var quotaLeft: Long = 0,
        var quotaLimit: Long = 0,
        var noteSizeLimit: Long = 0,
        var npd: String = "",
        var LatestRecurringType: Int = 0,
        var freeUsed: Int = 0,
        var userId: Int = 0,
        var firstDiscount: Int = 0,
        var isItunes: Boolean = false,
        var removeHandwritingLeft: Int = 0,
        var removeHandwritingLimit: Int = 0,
        var fileStorageCapacity: Long = 0
) : CommonResponseBean(){

}
