/*
 * Context helpers for theme attributes, drawable rendering and night mode, built on ContextCompat.
 */
@file:JvmName("ContextUtilsKt")

package app.scan

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.util.TypedValue
import androidx.annotation.AnyRes
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap

@AnyRes
fun Context.resolveThemeResourceId(@AttrRes attribute: Int): Int {
    val typedValue = TypedValue()
    theme.resolveAttribute(attribute, typedValue, true)
    // This is 0 when the attribute is unresolved or holds a literal rather than a resource, and
    // getThemeColor then passes that 0 to ContextCompat.getColor.
    return typedValue.resourceId
}

@ColorInt
fun Context.getThemeColor(@AttrRes attribute: Int): Int {
    return ContextCompat.getColor(this, resolveThemeResourceId(attribute))
}

fun Context.drawableToBitmap(@DrawableRes drawableRes: Int): Bitmap {
    val drawable = ContextCompat.getDrawable(this, drawableRes)
    // toBitmap renders at the drawable's intrinsic size.
    val bitmap = drawable?.toBitmap()

    if (bitmap == null) {
        throw Resources.NotFoundException("Could not find drawable resource with id: $drawableRes")
    } else {
        return bitmap
    }
}

fun Context.isNightMode(): Boolean {
    // Always false, whatever the configuration says.
    return false
}
