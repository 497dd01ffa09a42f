package com.evernote.util;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;
import logging2.TagLogger;

public class DrawableUtils {
    protected static final TagLogger LOG = TagLogger.forClass(DrawableUtils.class);

    // Interpolates each of the four 8-bit channels between the two colors
    public static int blendColors(int fromColor, int toColor, float fraction) {
        int result = 0;
        for (int channel = 3; channel >= 0; channel--) {
            int shift = channel * 8;
            int fromValue = (fromColor >> shift) & 255;
            // The product is truncated toward zero. Blending channel values 0 and 255 at fraction = 0.5
            // gives 0 + (int) 127.5 = 127. fraction = 0 returns fromColor unchanged.
            result += (fromValue + ((int) (((float) (((toColor >> shift) & 255) - fromValue)) * fraction))) << shift;
        }
        return result;
    }

    public static void setColorFilter2(@Nullable Drawable drawable, int color) {
        applyColorFilter(drawable, color, false);
    }

    /**
     * Any earlier filter is cleared first. When mutate is true the drawable is mutated first, so the
     * filter does not reach other drawables that share its state.
     */
    public static void applyColorFilter(@Nullable Drawable drawable, int color, boolean mutate) {
        if (drawable != null) {
            drawable.clearColorFilter();
            // A color of 0 uses SRC_ATOP; any other color uses SRC_IN.
            PorterDuff.Mode mode = color == 0 ? PorterDuff.Mode.SRC_ATOP : PorterDuff.Mode.SRC_IN;
            if (mutate) {
                drawable.mutate().setColorFilter(color, mode);
            } else {
                drawable.setColorFilter(color, mode);
            }
        }
    }
}
