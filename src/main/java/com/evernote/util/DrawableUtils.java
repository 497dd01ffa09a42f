package com.evernote.util;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;
import logging2.TagLogger;

public class DrawableUtils {
    protected static final TagLogger LOG = TagLogger.forClass(DrawableUtils.class);

    // Interpolates each of the four 8-bit channels between the two colors
    public static int blendColors(int i, int i2, float f) {
        int i3 = 0;
        for (int i4 = 3; i4 >= 0; i4--) {
            int i5 = i4 * 8;
            int i6 = (i >> i5) & 255;
            // The product is truncated toward zero. Blending channel values 0 and 255 at f = 0.5
            // gives 0 + (int) 127.5 = 127. f = 0 returns i unchanged.
            i3 += (i6 + ((int) (((float) (((i2 >> i5) & 255) - i6)) * f))) << i5;
        }
        return i3;
    }

    public static void setColorFilter2(@Nullable Drawable drawable, int i) {
        applyColorFilter(drawable, i, false);
    }

    /**
     * Any earlier filter is cleared first. When z is true the drawable is mutated first, so the
     * filter does not reach other drawables that share its state.
     */
    public static void applyColorFilter(@Nullable Drawable drawable, int i, boolean z) {
        if (drawable != null) {
            drawable.clearColorFilter();
            // A color of 0 uses SRC_ATOP; any other color uses SRC_IN.
            PorterDuff.Mode mode = i == 0 ? PorterDuff.Mode.SRC_ATOP : PorterDuff.Mode.SRC_IN;
            if (z) {
                drawable.mutate().setColorFilter(i, mode);
            } else {
                drawable.setColorFilter(i, mode);
            }
        }
    }
}
