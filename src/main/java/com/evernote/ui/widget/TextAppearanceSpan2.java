/*
 * Text span that applies a text-appearance style resource to the paint: text and link colors, text
 * style, pixel size, and a fixed "sans" font family. Each constructor reads the style once;
 * updateDrawState first calls updateMeasureState to set the typeface and size, then applies the
 * colors for the paint's drawable state. The size can be overridden at construction, or later
 * through setTextSize or reduceSize, and the new value is used on the next paint update.
 */
package com.evernote.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import com.obnevio.scannable.R;
import logging2.TagLogger;

public class TextAppearanceSpan2 extends MetricAffectingSpan {

    protected static final TagLogger LOG = TagLogger.forTag(TextAppearanceSpan2.class.getSimpleName());

    private final String fontFamily;
    private final int textStyle;

    private final ColorStateList textColor;
    private final ColorStateList linkColor;

    private int textSize;

    public TextAppearanceSpan2(
            Context context,
            int styleId
    ) {
        // -1 means no override, so the size comes from the style.
        this(context, styleId, -1);
    }

    public int getTextSize() {
        return textSize;
    }

    /**
     * v is a percentage reduction: v = 20 on size 50 gives ratio (100 - 20) / 100 = 0.8 and size
     * 40. The int cast truncates, so 33 becomes 26 (26.4). Zero or negative input is replaced by
     * 5.
     */
    public void reduceSize(float v) {
        if (v <= 0) {
            LOG.warn("reduceSize - percentageReduction is zero or negative; setting to 5.0f");
            v = 5.0f;
        }
        float ratio = (100.0f - v) / 100.0f;
        setTextSize((int) (getTextSize() * ratio));
    }

    public void setTextSize(int v) {
        textSize = v;
    }

    public TextAppearanceSpan2(
            Context context,
            int styleId,
            int newTextSize
    ) {
        TypedArray a = context.obtainStyledAttributes(styleId, R.styleable.EvernoteTextAppearance);

        ColorStateList textColor = a.getColorStateList(2);
        ColorStateList linkColor = a.getColorStateList(3);
        // -1 when the style has no size; updateMeasureState ignores sizes of 0 or less and leaves
        // the paint's size as it was.
        int textSize = a.getDimensionPixelSize(0, -1);
        int textStyle = a.getInt(1, android.graphics.Typeface.NORMAL);
        String typeface = "sans";
        a.recycle();

        this.textColor = textColor;
        // Any value other than -1 replaces the style's size, including 0, which then disables size
        // changes.
        this.textSize = newTextSize != -1 ? newTextSize : textSize;
        this.textStyle = textStyle;
        this.fontFamily = typeface;
        this.linkColor = linkColor;
    }


    @Override
    public void updateDrawState(TextPaint tp) {
        updateMeasureState(tp);

        if (textColor != null) {
            // A color missing for the current drawable state falls back to 0.
            tp.setColor(textColor.getColorForState(tp.drawableState, 0));
        }
        if (linkColor != null) {
            tp.linkColor = linkColor.getColorForState(tp.drawableState, 0);
        }
    }

    @SuppressLint("WrongConstant")
    @Override
    public void updateMeasureState(TextPaint ds) {

        String fn = fontFamily;
        int fs = textStyle;

        // fontFamily is always "sans" here, so this block always runs.
        if (fn != null || fs != Typeface.NORMAL) {
            Typeface tf = ds.getTypeface();
            int style = 0;

            if (tf != null) {
                style = tf.getStyle();
            }

            // The requested style is OR-ed onto the paint's current typeface style, so an already
            // bold paint stays bold.
            style |= fs;

            if (fn != null) {
                tf = Typeface.create(fn, style);
            } else if (tf == null) {
                tf = Typeface.defaultFromStyle(style);
            } else {
                tf = Typeface.create(tf, style);
            }

            // fake keeps the style bits the resolved typeface can't provide, e.g. BOLD requested
            // on a family with no bold face; those are simulated with fake bold and a -0.25 skew.
            int fake = style & ~tf.getStyle();

            if ((fake & Typeface.BOLD) != 0) {
                ds.setFakeBoldText(true);
            }

            if ((fake & Typeface.ITALIC) != 0) {
                ds.setTextSkewX(-0.25f);
            }

            ds.setTypeface(tf);
        }

        // Non-positive sizes, such as the -1 a style without a size yields, leave the paint's size
        // untouched.
        if (textSize > 0) {
            ds.setTextSize(textSize);
        }
    }
}
