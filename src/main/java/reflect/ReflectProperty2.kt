package reflect

import app.function.OneArgFunction

/**
 * A property whose value is obtained from a receiver of type [T].
 */
interface ReflectProperty2<T, V> : ReflectProperty<V>, OneArgFunction<T, V> {
    /**
     * Returns the delegate of this property on the given receiver.
     */
    fun getDelegate(receiver: T): Any?

    /**
     * Returns an object which represents the getter of this property. The getter takes the receiver
     * as its argument.
     */
    val getter: PropertyAccessor2<T, V>

    /**
     * Getter of a property whose value is obtained from a receiver.
     */
    interface PropertyAccessor2<T, V> : PropertyAccessor<V>, OneArgFunction<T, V>
}
