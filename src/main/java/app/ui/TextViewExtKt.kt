/*
 * Sets a TextView's text color from a color resource, resolved against the view's context.
 */
package app.ui

import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

fun TextView.setTextColorRes(@ColorRes resId: Int) {
    setTextColor(ContextCompat.getColor(context, resId))
}
