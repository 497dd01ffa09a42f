/*
 * Rx function that accepts any value, does nothing and returns Unit.
 */
package rx.util

import io.reactivex.functions.Function

object IgnoringConsumer : Function<Any?, Unit> {
    override fun apply(t: Any) = consume(t)

    fun consume(t: Any?) {}
}
