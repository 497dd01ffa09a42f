package app.function

/**
 * The operator modifier lets a value be called directly as f().
 */
interface NoArgFunction<R> : Function<R> {
    abstract operator fun invoke(): R
}
