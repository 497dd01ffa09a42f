/*
 * Builds an optional component of type T from a given Fragment.
 */
package app.component

import androidx.fragment.app.Fragment

interface FragmentComponentFactory<out T> {
    fun create(fragment: Fragment): T?
}
