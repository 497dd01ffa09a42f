/*
 * Two-argument callable returning R; operator invoke allows f(a, b) syntax.
 */
package app.function

interface TwoArgFunction<P1, P2, R> : Function<R> {
    operator fun invoke(p1: P1, p2: P2): R
}
