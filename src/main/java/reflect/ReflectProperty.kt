package reflect

/**
 * A property.
 */
interface ReflectProperty<V> : ReflectFunction<V> {

    /**
     * Returns `true` if this property has been marked with the `const` modifier.
     */
    val isConst: Boolean

    /**
     * Returns `true` if this property has been marked with the `lateinit` modifier.
     */
    val isLateinit: Boolean

    /**
     * Represents an accessor of a property.
     */
    interface PropertyAccessor<V> : ReflectMemberFunction<V>
}
