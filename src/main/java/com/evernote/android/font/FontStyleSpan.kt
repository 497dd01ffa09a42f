/*
 * A text span that swaps the paint's typeface for both drawing and measuring, and fakes bold or
 * italic when the old typeface had a style the new one lacks.
 */
package com.evernote.android.font

import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.MetricAffectingSpan

class FontStyleSpan(private val typeface: Typeface) : MetricAffectingSpan() {

    private fun applyFont(paint: Paint) {
        // fake the style if necessary
        val style = paint.typeface?.style ?: 0
        // These are style bits set on the current typeface but missing from the new one. A bold
        // paint with a normal typeface gives 1 and ~0 = 1, so bold is faked.
        val fake = style and typeface.style.inv()
        if (fake and Typeface.BOLD != 0) {
            paint.isFakeBoldText = true
        }

        if (fake and Typeface.ITALIC != 0) {
            paint.textSkewX = -0.25f
        }

        paint.typeface = typeface
    }

    override fun updateDrawState(paint: TextPaint) {
        applyFont(paint)
    }

    override fun updateMeasureState(paint: TextPaint) {
        applyFont(paint)
    }

}
