/*
 * One-argument callable returning R; operator invoke allows f(a) call syntax.
 */
package app.function

interface OneArgFunction<P1, R> : Function<R> {
    operator fun invoke(p1: P1): R
}
