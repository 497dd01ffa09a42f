/*
 * Builds an optional component of type T from a given Activity.
 */
package app.component

import android.app.Activity

interface ActivityComponentFactory<out T> {
    fun create(activity: Activity): T?
}
