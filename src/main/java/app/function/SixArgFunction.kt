/*
 * Types a six-parameter function returning R; declares no invoke itself.
 */
package app.function

interface SixArgFunction<P1, P2, P3, P4, P5, P6, R> : Function<R>
