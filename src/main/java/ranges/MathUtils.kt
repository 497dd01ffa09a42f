package ranges

/**
 * Returns this value if it is at least the specified [minimumValue] or the specified [minimumValue] otherwise.
 */
fun Float.coerceAtLeast(minimumValue: Float): Float {
    // A NaN receiver is returned unchanged, because the comparison with NaN is false.
    if (this < minimumValue) return minimumValue

    return this
}

/**
 * Returns this value if it is at least the specified [minimumValue] or the specified [minimumValue] otherwise.
 */
fun Int.coerceAtLeast(minimumValue: Int): Int {
    if (this < minimumValue) return minimumValue

    return this
}

/**
 * Returns this value if it is at least the specified [minimumValue] or the specified [minimumValue] otherwise.
 */
fun Long.coerceAtLeast(minimumValue: Long): Long {
    if (this < minimumValue) return minimumValue

    return this
}

/**
 * Returns this value if it is at most the specified [maximumValue] or the specified [maximumValue] otherwise.
 */
fun Float.coerceAtMost(maximumValue: Float): Float {
    // A NaN receiver is returned unchanged, because the comparison with NaN is false.
    if (this > maximumValue) return maximumValue

    return this
}

/**
 * Returns this value if it is at most the specified [maximumValue] or the specified [maximumValue] otherwise.
 */
fun Int.coerceAtMost(maximumValue: Int): Int {
    if (this > maximumValue) return maximumValue

    return this
}

/**
 * Returns this value if it is at most the specified [maximumValue] or the specified [maximumValue] otherwise.
 */
fun Long.coerceAtMost(maximumValue: Long): Long {
    if (this > maximumValue) return maximumValue

    return this
}

/**
 * Ensures that this value is in the range specified by [minimumValue] and [maximumValue].
 *
 * Returns this value if it's in the range, or [minimumValue] if this value is less than [minimumValue], or [maximumValue] if this value is greater than [maximumValue].
 */
fun Int.coerceIn(minimumValue: Int, maximumValue: Int): Int {
    // A reversed bound pair throws before any comparison. Equal bounds return that bound. For
    // example, 7.coerceIn(0, 5) returns 5.
    if (minimumValue > maximumValue) throw IllegalArgumentException("Cannot coerce value to an empty range: maximum $maximumValue is less than minimum $minimumValue.")
    if (this < minimumValue) return minimumValue
    if (this > maximumValue) return maximumValue
    return this
}

/**
 * Returns a progression from this value down to the specified [to] value with the step -1.
 */
fun Int.downTo(to: Int): IntProgression {
    // Counts down inclusively, so 5.downTo(3) yields 5, 4, 3. When to is above this value, the
    // progression is empty.
    return IntProgression.fromClosedRange(this, to, -1)
}

/**
 * Returns a range from this value up to but excluding the specified [to] value.
 *
 * If the [to] value is less than or equal to this value, then the returned range is empty.
 */
fun Int.until(to: Int): IntRange {
    // At Int.MIN_VALUE, to - 1 would overflow, so EMPTY is returned instead.
    if (to <= Int.MIN_VALUE) return IntRange.EMPTY
    // The end is exclusive. For example, 0.until(3) is 0..2, and 5.until(5) is 5..4, which is
    // empty.
    return IntRange(this, to - 1)
}
