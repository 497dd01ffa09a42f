/*
 * Maps native integer return codes to named results.
 */
package com.evernote.android.pagecam

/**
 * Standard return codes.
 */
enum class ResultCode(val value: Int) {
    OKAY(0),
    ERROR(-1),
    BAD_IMAGE(-2),
    NOT_ENOUGH_MEMORY(-3);

    companion object {
        @JvmStatic
        fun fromInt(value: Int): ResultCode {
            // Any unlisted value, such as -4 or 5, is reported as ERROR.
            return when (value) {
                -1 -> ERROR
                0 -> OKAY
                -2 -> BAD_IMAGE
                -3 -> NOT_ENOUGH_MEMORY
                else -> ERROR
            }
        }
    }
}
