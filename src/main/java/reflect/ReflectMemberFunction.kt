package reflect

import core.Function

/**
 * A function.
 */
interface ReflectMemberFunction<R> : ReflectFunction<R>, Function<R> {

    /**
     * Returns `true` if this function has been marked with the `infix` modifier.
     */
    val isInfix: Boolean

    /**
     * Returns `true` if this function has been marked with the `inline` modifier.
     */
    val isInline: Boolean

    /**
     * Returns `true` if this function has been marked with the `operator` modifier.
     */
    val isOperator: Boolean

    /**
     * Returns `true` if this function has been marked with the `external` modifier.
     */
    val isExternal: Boolean

    /**
     * Returns `true` if this function has been marked with the `suspend` modifier.
     */
    override val isSuspend: Boolean

}
