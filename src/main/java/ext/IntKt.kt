/*
 * Only 1 maps to true; any other int, such as 2, gives false.
 */
package ext

fun Int.toBoolean(): Boolean = this == 1
