/*
 * Defines a closed range by its bounds; it is empty when start exceeds endInclusive.
 */
package ranges

interface ClosedRange<T : Comparable<T>> {

    val start: T
    val endInclusive: T

    operator fun contains(value: T): Boolean
            = value >= start && value <= endInclusive

    fun isEmpty(): Boolean = start > endInclusive

}
