package rx.util

import ti.i_2

/**
 * Takes any value, null included, and does nothing with it.
 */
object IgnoringConsumer : i_2<Any?, Unit> {
    override fun apply(t: Any?) = consume(t)

    fun consume(t: Any?) {}
}
