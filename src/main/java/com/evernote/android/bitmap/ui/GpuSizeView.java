/*
 * Finds the largest bitmap the GPU can take by drawing a hardware-layered view and reading the
 * canvas limits. It keeps those limits in static fields and in private shared preferences named
 * "gpu". restoreSize loads stored values at startup, so init can hide the view without drawing it.
 * Until a size is known, the getters fall back to 2048. All state is static, so every instance and
 * caller shares one result.
 */
package com.evernote.android.bitmap.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.evernote.android.bitmap.BitmapSize;

import logging2.TagLogger;

public class GpuSizeView extends View {

    /**
     * Set only when a stored or measured size is taken; getMaxSize returns it directly, otherwise
     * it builds a new size from the getters.
     */
    private static BitmapSize cachedSize;

    private static int maxWidth;
    private static int maxHeight;

    public static final BitmapSize DEFAULT_SIZE = new BitmapSize(2048, 2048);

    public GpuSizeView(Context context) {
        super(context);
        init(context, null, 0, 0);
    }

    public GpuSizeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0, 0);
    }

    public GpuSizeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle, 0);
    }

    public static int getMaxHeight() {
        // Both dimensions must pass; e.g. width 0 with height 4096 still returns 2048 here.
        return isSizeKnown() ? maxHeight : 2048;
    }

    public static BitmapSize getMaxSize() {
        if (cachedSize != null) {
            return cachedSize;
        } else {
            return new BitmapSize(getMaxWidth(), getMaxHeight());
        }
    }

    public static int getMaxWidth() {
        return isSizeKnown() ? maxWidth : 2048;
    }

    protected static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("gpu", Context.MODE_PRIVATE);
    }

    // 32766 is not accepted as a real size
    public static boolean isSizeKnown() {
        return maxWidth > 0 && maxWidth != 32766 && maxHeight > 0 && maxHeight != 32766;
    }

    private static void logSize(boolean restored, BitmapSize size) {
        TagLogger.info("GPU size %s, is %s", (restored ? "restored" : ""), size);
    }

    public static void restoreSize(Context context) {
        // Skips the preferences read once a size is already held in memory, so a measured value is
        // not replaced by a stored one.
        if (isSizeKnown()) {
            return;
        }

        SharedPreferences preferences = getPreferences(context);
        maxWidth = preferences.getInt("width", 0);
        maxHeight = preferences.getInt("height", 0);

        // Missing keys read as 0, which fails the check and leaves cachedSize null; the getters
        // then keep returning 2048.
        if (isSizeKnown()) {
            cachedSize = new BitmapSize(maxWidth, maxHeight);
            logSize(true, cachedSize);
        }
    }

    protected void init(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        // The hardware layer lets onDraw receive an accelerated canvas whose limits reflect the
        // GPU.
        setLayerType(LAYER_TYPE_HARDWARE, null);

        if (isSizeKnown()) {
            setVisibility(GONE);
        }
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        // On a software canvas nothing is stored and the view stays visible, so a later draw may
        // still measure.
        if (canvas.isHardwareAccelerated()) {
            maxWidth = canvas.getMaximumBitmapWidth();
            maxHeight = canvas.getMaximumBitmapHeight();
            cachedSize = new BitmapSize(maxWidth, maxHeight);

            logSize(false, cachedSize);

            // apply writes in the background; restoreSize reads these same keys on a later start.
            getPreferences(getContext()).edit().putInt("width", maxWidth).putInt("height", maxHeight).apply();

            setVisibility(GONE);
        } else {
            TagLogger.warn("Not hardware accelerated");
        }
    }
}
