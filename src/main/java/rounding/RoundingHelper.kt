/*
 * Exposes clamped rounding as a static method by delegating to ClampedRounding.
 */
package rounding

class RoundingHelper : ClampedRounding() {

    companion object {

        @JvmStatic
        fun roundClamped(d: Double): Int {
            return ClampedRounding.roundClamped(d)
        }
    }
}
