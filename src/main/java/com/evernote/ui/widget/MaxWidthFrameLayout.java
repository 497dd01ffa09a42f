/*
 * Limits the width a FrameLayout measures with to a maxWidth attribute, by narrowing the width
 * spec or by centring the content with equal side padding. The limit can be restricted to
 * landscape and to devices for which ScreenUtil.isTablet2() returns true. On every measure pass an
 * optional listener learns whether the limit was applied. setMaxWidth triggers a new layout pass
 * so the new limit takes effect.
 */
package com.evernote.ui.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.evernote.util.ScreenUtil;
import com.obnevio.scannable.R;

public class MaxWidthFrameLayout extends FrameLayout {

    private int maxWidth = Integer.MAX_VALUE;
    private boolean usePadding;
    private boolean landscapeOnly;
    private boolean requiresDeviceSupport;

    public MaxWidthFrameLayout(Context context) {
        super(context);
    }

    public interface OnWidthAppliedListener {
        void onWidthApplied(boolean maxWidthApplied);
    }

    private OnWidthAppliedListener listener;

    @Override
    protected void onMeasure(int widthMeasureSpecArg, int heightMeasureSpecArg) {
        final int maxSize = MeasureSpec.getSize(widthMeasureSpecArg);
        int widthMeasureSpec = widthMeasureSpecArg;
        boolean maxWidthApplied = false;
        int currentOrientation = this.getContext().getResources().getConfiguration().orientation;

        // Example: 1200 px offered and maxWidth 800 give 200 px of padding on each side, or an 800
        // px spec of the same mode.
        if (0 < maxWidth && maxWidth < maxSize &&
                (!landscapeOnly || currentOrientation == Configuration.ORIENTATION_LANDSCAPE) &&
                (!requiresDeviceSupport || ScreenUtil.isTablet2())) {
            maxWidthApplied = true;
            if (usePadding) {
                setPadding((maxSize - maxWidth) / 2, getPaddingTop(), (maxSize - maxWidth) / 2, getPaddingBottom());
            } else {
                final int specMode = MeasureSpec.getMode(widthMeasureSpecArg);
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth, specMode);
            }
        } else {
            if (usePadding) {
                // In padding mode, left and right padding is reset to 0 on every pass where the
                // limit does not apply.
                setPadding(0, getPaddingTop(), 0, getPaddingBottom());
            }
        }
        if (listener != null) {
            // Called before super.onMeasure on every measure pass, so the listener can receive the
            // same value many times.
            listener.onWidthApplied(maxWidthApplied);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpecArg);
    }

    public MaxWidthFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.MaxWidthFrameLayout);
        maxWidth = a.getDimensionPixelSize(3, Integer.MAX_VALUE);
        usePadding = a.getBoolean(1, false);
        landscapeOnly = a.getBoolean(0, false);
        requiresDeviceSupport = a.getBoolean(2, false);
        a.recycle();
    }

    public void setListener(OnWidthAppliedListener listener) {
        this.listener = listener;
    }

    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
        requestLayout();
    }
}
