package reflect

/**
 * Represents the visibility of a declaration.
 */
enum class Visibility {
    /**
     * ReflectFunction.visibility is nullable, so a callable may report none of these.
     */
    PUBLIC, PROTECTED, INTERNAL, PRIVATE
}
