package com.evernote.android.multishotcamera.magic.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import androidx.annotation.ColorInt;

/**
 * The thin indeterminate progress bar of the camera's tray.
 */
public class SmoothProgressBar extends ProgressBar {

    public SmoothProgressBar(Context context) {
        super(context);
    }

    public SmoothProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmoothProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Colours the moving part of the bar with the given colour value (ARGB).
     */
    public void setSmoothProgressDrawableColor(@ColorInt int color) {
        setIndeterminateTintList(ColorStateList.valueOf(color));
    }
}
