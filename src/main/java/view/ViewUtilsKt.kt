/*
 * Sets the enabled state on a view and, depth-first, on every descendant when the view is a
 * ViewGroup; any other view changes only itself.
 */
@file:JvmName("ViewUtilsKt")

package view

import android.view.View
import android.view.ViewGroup

fun View.setEnabledRecursively(value: Boolean) {
    isEnabled = value
    val viewGroup = this as? ViewGroup
    viewGroup?.run {
        for (i in 0 until childCount) {
            getChildAt(i).setEnabledRecursively(value)
        }
    }
}
