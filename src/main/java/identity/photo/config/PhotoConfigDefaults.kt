/*
 * Adds more look-ups to PhotoConfig as extension functions, and most return fixed module colours
 * and drawables without using the receiver. Extensions resolve statically, so a host cannot
 * override them. Only getDefaultValue, getDefaultBackgroundValue and getDefaultTextValue follow a
 * host's choices, because they delegate to getBackgroundValue.
 */
package identity.photo.config

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.obnevio.selroria.R

/**
 * Uses the same resource as the default getCloseDrawable, but returns null for a missing drawable
 * and ignores any override of getCloseDrawable.
 */
fun PhotoConfig.getBackDrawable(context: Context): Drawable? {
    return ContextCompat.getDrawable(context, R.drawable.identity_back)
}

/**
 * Yields whatever getBackgroundValue gives, so a host override of that member changes this result
 * too.
 */
fun PhotoConfig.getDefaultValue(context: Context): Int {
    return getBackgroundValue(context)
}

fun PhotoConfig.getWhiteColor(context: Context): Int {
    return ContextCompat.getColor(context, R.color.identity_white)
}

/**
 * Unlike getBackDrawable, this reads a separate white variant resource and returns null if it is
 * missing.
 */
fun PhotoConfig.getWhiteBackDrawable(context: Context): Drawable? {
    return ContextCompat.getDrawable(context, R.drawable.identity_back_white)
}

fun PhotoConfig.getConfirmBackground(context: Context): Drawable? {
    return ContextCompat.getDrawable(context, R.drawable.identity_photo_confirm_bg)
}

fun PhotoConfig.getWhiteTextColor(context: Context): Int {
    return ContextCompat.getColor(context,
        R.color.identity_white)
}

/**
 * Returns a resource id, not a resolved colour; the id equals getMode's default but ignores any
 * override.
 */
fun PhotoConfig.getAccentColorId(): Int {
    return R.color.identity_color_31A6C7
}

fun PhotoConfig.getNavigationColor(context: Context): Int {
    return ContextCompat.getColor(context,
        R.color.identity_white)
}

fun PhotoConfig.getToolbarColor(context: Context): Int {
    return ContextCompat.getColor(context,
        R.color.identity_white)
}

fun PhotoConfig.getGrayColor(context: Context): Int {
    return ContextCompat.getColor(context,
        R.color.identity_color_A3A3A3)
}

fun PhotoConfig.getSizeImage(context: Context): Drawable? {
    return ContextCompat.getDrawable(context, R.drawable.identity_photo_size_img)
}

fun PhotoConfig.getDarkColor(context: Context): Int {
    return ContextCompat.getColor(context,
        R.color.identity_color_232324)
}

fun PhotoConfig.getBlueColor(context: Context): Int {
    return ContextCompat.getColor(context,
        R.color.identity_color_26A7C7)
}

fun PhotoConfig.getLightGrayColor(context: Context): Int {
    return ContextCompat.getColor(context,
        R.color.identity_color_F3F3F3)
}

fun PhotoConfig.getSubtitleGrayColor(context: Context): Int {
    return ContextCompat.getColor(context,
        R.color.identity_color_A3A3A3)
}

fun PhotoConfig.getDarkGrayColor(context: Context): Int {
    return ContextCompat.getColor(context,
        R.color.identity_color_323232)
}

/**
 * Returns the same drawable id as the default getMaxCount, and stays fixed whatever a host
 * overrides.
 */
fun PhotoConfig.getLaserImageId(): Int {
    return R.drawable.identity_img_laser
}

fun PhotoConfig.getBackgroundColor(context: Context): Int {
    return ContextCompat.getColor(context,
        R.color.identity_color_F8F8F8)
}

fun PhotoConfig.getHintGrayColor(context: Context): Int {
    return ContextCompat.getColor(context,
        R.color.identity_color_A3A3A3)
}

/**
 * Both this and getDefaultTextValue delegate to getBackgroundValue, so all three default accessors
 * return the same number.
 */
fun PhotoConfig.getDefaultBackgroundValue(context: Context): Int {
    return getBackgroundValue(context)
}

/**
 * Returns the background value, not a text colour resource.
 */
fun PhotoConfig.getDefaultTextValue(context: Context): Int {
    return getBackgroundValue(context)
}

fun PhotoConfig.getHeaderTextColor(context: Context): Int {
    return ContextCompat.getColor(context,
        R.color.identity_color_323232)
}

fun PhotoConfig.getErrorColor(context: Context): Int {
    return ContextCompat.getColor(context,
        R.color.identity_color_ffff2e008)
}

/**
 * A nullable counterpart to the default getTipDrawable: the same resource, but without the !!
 * check and without following overrides.
 */
fun PhotoConfig.getDotTipDrawable(context: Context): Drawable? {
    return ContextCompat.getDrawable(context, R.drawable.identity_dot_tip)
}

fun PhotoConfig.getHighlightColor(context: Context): Int {
    return ContextCompat.getColor(context,
        R.color.identity_color_ff42c4e5)
}
