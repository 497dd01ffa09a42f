/*
 * Subtype of () -> R, usable wherever a zero-argument lambda is expected.
 */
package app.function

interface NoArgFunction<R> : () -> R {
    abstract override operator fun invoke(): R
}
