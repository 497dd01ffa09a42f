/*
 * Four-argument callable returning R; operator invoke allows f(a, b, c, d).
 */
package app.function

interface FourArgFunction<P1, P2, P3, P4, R> : Function<R> {
    operator fun invoke(p1: P1, p2: P2, p3: P3, p4: P4): R
}
