package component

/**
 * Lets callers obtain a Component without knowing how it is built.
 */
interface ComponentProvider<Component> /** Returns [Component] instance. */ {
    fun get(): Component
}
