/*
 * Maps each named font to a Typeface that is loaded on first request and then cached on its enum
 * constant for the life of the process. A constant points either at a bundled font resource or at
 * a string resource that holds a family name plus a style flag. getTypeface picks the source, and
 * any failure falls back to the default typeface.
 */
package com.evernote.android.font

import android.content.Context
import android.graphics.Typeface
import android.util.Log
import androidx.annotation.FontRes
import androidx.annotation.StringRes
import androidx.core.content.res.ResourcesCompat
import com.evernote.android.fonts.R
import app.logging.LogForest

/**
 * Both resource ids default to -1 to mean unset, and each constant sets exactly one of them.
 */
enum class AppFont(
    @FontRes private val fontRes: Int = -1,
    @StringRes private val stringFontRes: Int = -1,
    private val style: Int = Typeface.NORMAL,
) {
    PUCK(fontRes = R.font.evernote_puck_regular),
    PUCK_LIGHT(fontRes = R.font.evernote_puck_light),

    ROBOTO_REGULAR(stringFontRes = R.string.roboto_regular),
    /**
     * The italic, bold and bold-italic variants share one family name and differ only in the style
     * flag passed to Typeface.create.
     */
    ROBOTO_ITALIC(stringFontRes = R.string.roboto_regular, style = Typeface.ITALIC),
    ROBOTO_BOLD(stringFontRes = R.string.roboto_regular, style = Typeface.BOLD),
    ROBOTO_BOLD_ITALIC(stringFontRes = R.string.roboto_regular, style = Typeface.BOLD_ITALIC),
    ROBOTO_LIGHT(stringFontRes = R.string.roboto_light),
    ROBOTO_LIGHT_ITALIC(stringFontRes = R.string.roboto_light, style = Typeface.ITALIC),
    ROBOTO_THIN(stringFontRes = R.string.roboto_thin),
    ROBOTO_THIN_ITALIC(stringFontRes = R.string.roboto_thin, style = Typeface.ITALIC),
    ROBOTO_CONDENSED(stringFontRes = R.string.roboto_condensed),
    ROBOTO_CONDENSED_ITALIC(stringFontRes = R.string.roboto_condensed, style = Typeface.ITALIC),
    ROBOTO_CONDENSED_BOLD(stringFontRes = R.string.roboto_condensed, style = Typeface.BOLD),
    ROBOTO_CONDENSED_BOLD_ITALIC(stringFontRes = R.string.roboto_condensed, style = Typeface.BOLD_ITALIC),
    ROBOTO_BLACK(stringFontRes = R.string.roboto_black),
    ROBOTO_BLACK_ITALIC(stringFontRes = R.string.roboto_black, style = Typeface.ITALIC),
    ROBOTO_MEDIUM(stringFontRes = R.string.roboto_medium),
    ROBOTO_MEDIUM_ITALIC(stringFontRes = R.string.roboto_medium, style = Typeface.ITALIC),
    ;

    private lateinit var typeface: Typeface

    fun getTypeface(context: Context): Typeface {
        if (!this::typeface.isInitialized) {
            synchronized(this) {
                typeface =
                    try {
                        // A set font resource wins. For ROBOTO_BOLD, fontRes stays -1, so the
                        // family named by roboto_regular is created with Typeface.BOLD.
                        if (fontRes >= 0) {
                            ResourcesCompat.getFont(context, fontRes) ?: Typeface.DEFAULT
                        } else {
                            Typeface.create(context.getString(stringFontRes), style)
                        }
                    } catch (t: Throwable) {
                        LogForest.log(Log.ERROR, null, t, null)
                        Typeface.DEFAULT
                    }
            }
        }
        return typeface
    }
}
