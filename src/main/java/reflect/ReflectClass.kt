package reflect

/**
 * A Kotlin class.
 */
interface ReflectClass<T : Any> : ReflectClassifier, Annotated {

    /**
     * Provides the simple name of the class, or `null` if it has none.
     */
    val simpleName: String?
}
