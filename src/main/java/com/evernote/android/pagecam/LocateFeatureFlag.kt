/*
 * Defines located-feature bit flags, each holding a single bit of an Int mask, plus a static check
 * for whether the BCT_LT_FLASHREFL bit is set.
 */
package com.evernote.android.pagecam

/**
 * Locate feature flags.
 */
enum class LocateFeatureFlag(val value: Int) {
    BCT_LT_FLASHREFL(0x001),

    BCT_LT_QUAD_BOUND_TOP(0x100),
    BCT_LT_QUAD_BOUND_RIGHT(0x200),
    BCT_LT_QUAD_BOUND_BOTTOM(0x400),
    BCT_LT_QUAD_BOUND_LEFT(0x800),

    /**
     * 0x80000000 is too large for an Int literal, so toInt() wraps it to Int.MIN_VALUE, which sets
     * only the sign bit.
     */
    BCT_LT_QUAD_EXTRA1(0x80000000.toInt()),
    BCT_LT_QUAD_EXTRA2(0x40000000),
    BCT_LT_QUAD_EXTRA3(0x20000000),
    BCT_LT_QUAD_EXTRA4(0x10000000);

    companion object {
        @JvmStatic
        fun isFlashSetLocateFeatures(flags: Int): Boolean {
            // For example, flags 0x101 give true and flags 0x100 give false.
            return (flags and BCT_LT_FLASHREFL.value) != 0
        }
    }

}
