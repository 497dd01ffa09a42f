/*
 * Types a seven-parameter function returning R; declares no invoke itself.
 */
package app.function

interface SevenArgFunction<P1, P2, P3, P4, P5, P6, P7, R> : Function<R>
