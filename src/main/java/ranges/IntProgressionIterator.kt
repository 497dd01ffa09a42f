/*
 * Iterates an int progression from first toward last by a fixed step and stops after returning
 * last.
 */
package ranges

import java.util.NoSuchElementException

internal class IntProgressionIterator(first: Int, last: Int, private val step: Int) : IntIterator() {
    private val finalElement: Int = last
    private var hasNextElement: Boolean =
            if (step > 0) first <= last
            else first >= last

    private var nextElement = if (hasNextElement) first
                                             else finalElement

    override fun hasNext(): Boolean = hasNextElement
    override fun nextInt(): Int {
        val element = nextElement

        // With first 1, last 5 and step 2 it yields 1, 3, 5, then clears hasNextElement; an empty
        // progression, or any further call, throws NoSuchElementException.
        if (element == finalElement) {
            if (!hasNextElement) throw NoSuchElementException()
            hasNextElement = false
        } else {
            nextElement += step
        }
        return element
    }

}
