/*
 * Declares a generic interface mapping a receiver and a property to a value.
 */
package mj

import reflect.f_2

interface a<T, V> {
    fun a(thisRef: T, property: f_2<*>): V
}
