package reflect

/**
 * A common interface for callable declarations.
 */
interface ReflectFunction<R> : Annotated {

    /**
     * Returns a list of all the parameters of this callable.
     */
    val parameters: List<Any>

    /**
     * Returns the return type of this callable.
     */
    val returnType: ReflectType?

    /**
     * Returns the list of type parameters of this callable.
     */
    val typeParameters: List<Any>

    /**
     * Returns the visibility of this callable.
     */
    val visibility: Visibility?

    /**
     * Returns `true` if this callable is abstract.
     */
    val isAbstract: Boolean

    /**
     * Returns `true` if this callable is final.
     */
    val isFinal: Boolean

    /**
     * Returns `true` if this callable is open.
     */
    val isOpen: Boolean

    /**
     * Returns `true` if this callable has been marked with the `suspend` modifier.
     */
    val isSuspend: Boolean

    /**
     * Invokes this callable with the given arguments.
     */
    fun call(vararg args: Any?): R

    /**
     * Invokes this callable with arguments mapped by corresponding parameters.
     */
    fun callBy(args: Map<Any, Any?>): R
}
