/*
 * Removes and returns a mutable list's first or last element, giving null when empty.
 */
package util.list

fun <T> MutableList<T>.removeFirstOrNull(): T? {
    return if (isEmpty()) null else removeAt(0)
}

fun <T> MutableList<T>.removeLastOrNull(): T? {
    val lastIndex = lastIndex
    return if (lastIndex < 0) null else removeAt(lastIndex)
}
