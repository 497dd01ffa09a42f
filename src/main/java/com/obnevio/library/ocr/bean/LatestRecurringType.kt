/*
 * Three enum constants, kept from shrinking by @Keep, separating unpaid from two paid states.
 */
package com.obnevio.library.ocr.bean

import androidx.annotation.Keep

@Keep
enum class LatestRecurringType {
    UNPAID,
    ITUNES_PAID,
    ANDROID_PAID,
}
