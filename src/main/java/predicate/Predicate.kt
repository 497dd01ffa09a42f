/*
 * Declares a single-method test of whether an item matches.
 */
package predicate

interface Predicate<T> {
    fun apply(item: T): Boolean
}
