/*
 * Sets isEnabled on a view and, through recursion, on every descendant of a ViewGroup.
 */
package viewutil

import android.view.View
import android.view.ViewGroup

import androidx.core.view.forEach

fun View.setEnabledRecursively(value: Boolean) {
    this.isEnabled = value
    (this as? ViewGroup)?.forEach { child ->
        child.setEnabledRecursively(value)
    }
}
