/*
 * Rounds a double to the nearest Int, saturating at the Int bounds instead of overflowing, and
 * throws IllegalArgumentException for NaN.
 */
package rounding

open class ClampedRounding : RoundingBase() {

    companion object {

        @JvmStatic
        fun roundClamped(value: Double): Int {
            if (!value.isNaN()) {

                // For example, 3e10 exceeds Int.MAX_VALUE and returns 2147483647, whereas
                // Math.round's Long result would wrap under toInt.
                return if (value > Int.MAX_VALUE) {
                    Integer.MAX_VALUE
                } else if (value < Int.MIN_VALUE) {
                    Integer.MIN_VALUE
                } else {
                    Math.round(value).toInt()
                }
            } else {
                throw IllegalArgumentException("Cannot round NaN value.")
            }
        }
    }
}
