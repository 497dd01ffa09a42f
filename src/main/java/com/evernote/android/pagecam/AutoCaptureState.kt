/*
 * Enumerates the auto-capture progress states, which are mapped from integers by declaration
 * order.
 */
package com.evernote.android.pagecam

enum class AutoCaptureState {
    SEARCHING,
    QUAD_ACQUIRED,
    CAPTURE_READY;

    companion object {
        // convert integer to state, currently defined by enum order
        @JvmStatic
        fun fromInteger(value: Int): AutoCaptureState {
            // Out-of-range input falls back to SEARCHING, e.g. 2 gives CAPTURE_READY but 3 or -1
            // gives SEARCHING.
            return if (value >= 0 && value <= AutoCaptureState.values().lastIndex) {
                AutoCaptureState.values()[value]
            } else {
                AutoCaptureState.SEARCHING
            }
        }
    }

}
