/*
 * Pairs a result with a cancellation callback and compares by value over both.
 */
package kotlinx.coroutines

class z_2(
    @JvmField val a: Any?,
    @JvmField val b: (cause: Throwable) -> Unit
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is z_2) return false
        if (a != other.a) return false
        if (b != other.b) return false
        return true
    }

    /**
     * Combines the two hashes with multiplier 31; a null result contributes 0.
     */
    override fun hashCode(): Int = (a?.hashCode() ?: 0) * 31 + b.hashCode()

    override fun toString(): String = "CompletedWithCancellation(result=$a, onCancellation=$b)"
}
