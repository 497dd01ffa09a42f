package ext

/**
 * Convert true to 1, false to 0.
 */
fun Boolean.toInt() = if (this) 1 else 0
