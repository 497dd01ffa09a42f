/*
 * Holds four nullable EnZn values, for annual and monthly periods, recurring or not.
 */
package com.obnevio.scanner.model

import androidx.annotation.Keep

@Keep
class Bounds {
    var ANNUALLY: EnZn? = null
    var ANNUALLY_RECURRING: EnZn? = null
    var MONTHLY: EnZn? = null
    var MONTHLY_RECURRING: EnZn? = null
}
