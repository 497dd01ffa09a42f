package com.evernote.android.multishotcamera

/**
 * Aspect ratios of an A4 sheet and of an ID card.
 */
object A4Paper {
    /**
     * Width over height of an A4 sheet, so below one: 210 / 297 ≈ 0.707.
     */
    const val A4_RATIO = 210.0 / 297.0
    const val ID_RATIO = 1.5862068965517242
    const val RATIO_ID_TO_A4 = 92.0 / 210.0
}
