package random

/**
 * Can be used as a base for error message in `require`, `check`, `contract` functions
 */
fun rangeErrorMessage(from: Any, until: Any) = "Random range is empty: [$from, $until)."

/**
 * Equal bounds are rejected, and so is NaN, since any comparison with it is false.
 */
@PublishedApi
internal fun checkNotEmptyDouble(from: Double, until: Double) {
    require(until > from) { rangeErrorMessage(from, until) }
}

@PublishedApi
internal fun checkNotEmptyInt(from: Int, until: Int) {
    require(until > from) { rangeErrorMessage(from, until) }
}

@PublishedApi
internal fun checkNotEmptyLong(from: Long, until: Long) {
    require(until > from) { rangeErrorMessage(from, until) }
}

/**
 * Index of the highest set bit: 8 and 15 both give 3, and 0 gives -1.
 */
@PublishedApi
internal fun floorLog2(x: Int) = 31 - x.countLeadingZeroBits()

/** Return [bitCount] of the most significant bits of [x] */
@PublishedApi
internal fun takeUpperBits(x: Int, bitCount: Int): Int =
        (x ushr (32 - bitCount)) and (-bitCount).shr(31)
