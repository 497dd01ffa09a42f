package reflect

import app.function.NoArgFunction

/**
 * A property whose value is obtained without any arguments.
 */
interface ReflectMutableProperty<V> : ReflectProperty<V>, NoArgFunction<V> {

    /**
     * Returns the delegate of this property.
     */
    val delegate: Any?

    /**
     * Returns the getter of this property.
     */
    val getter: MutablePropertyAccessor<V>

    /**
     * Getter of a property whose value is obtained without any arguments.
     */
    interface MutablePropertyAccessor<V> : PropertyAccessor<V>, NoArgFunction<V>
}
