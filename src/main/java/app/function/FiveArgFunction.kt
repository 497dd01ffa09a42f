/*
 * Five-argument callable returning R; operator invoke allows f(a, b, c, d, e).
 */
package app.function

interface FiveArgFunction<P1, P2, P3, P4, P5, R> : Function<R> {
    operator fun invoke(p1: P1, p2: P2, p3: P3, p4: P4, p5: P5): R
}
