/*
 * Steps an enum constant forward by offset, wrapping past the last constant.
 */
package ext

@Suppress("UNCHECKED_CAST")
fun <T : Enum<T>> Enum<T>.next(offset: Int = 1): T {
    val values = javaClass.enumConstants
    return values[(ordinal + offset) % values.size] as T
}
