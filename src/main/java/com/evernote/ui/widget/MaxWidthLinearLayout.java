/*
 * Caps a LinearLayout's width and height before measuring. The width cap depends on the current
 * orientation, and each cap can be limited to devices for which ScreenUtil.isTablet2() returns
 * true. The width cap narrows the spec or centres the content with equal left and right padding. A
 * padded flag records that this class set that padding, so it can be cleared when the cap stops
 * applying.
 */
package com.evernote.ui.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.evernote.util.ScreenUtil;
import com.obnevio.scannable.R;

public class MaxWidthLinearLayout extends LinearLayout {

    private boolean usePadToBound;
    private boolean padded;

    private int maxWidth = Integer.MAX_VALUE;
    private int maxHeight = Integer.MAX_VALUE;
    private int maxWidthPortrait = Integer.MAX_VALUE;
    private int maxWidthLandscape = Integer.MAX_VALUE;
    private boolean landscapeOnly;
    private boolean heightLimitGated = false;
    private boolean widthGated = false;

    public MaxWidthLinearLayout(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpecArg, int heightMeasureSpecArg) {
        final int wms = widthMeasureSpecArg;
        final int maxWidthSpec = MeasureSpec.getSize(wms);
        final int hms = heightMeasureSpecArg;
        final int maxHeightSpec = MeasureSpec.getSize(hms);
        int widthMeasureSpec = wms;
        int heightMeasureSpec = hms;
        int currentOrientation = this.getContext().getResources().getConfiguration().orientation;
        // Any orientation other than portrait uses the landscape limit.
        int widthLimit = currentOrientation == Configuration.ORIENTATION_PORTRAIT ? maxWidthPortrait : maxWidthLandscape;

        // Example: portrait, 1080 px offered and maxWidthPortrait 720 give 180 px of padding per
        // side, or a 720 px spec.
        if ((!widthGated || ScreenUtil.isTablet2()) && widthLimit > 0 && widthLimit < maxWidthSpec &&
                (!landscapeOnly || currentOrientation == Configuration.ORIENTATION_LANDSCAPE)) {
            if (usePadToBound) {
                final int p = (maxWidthSpec - widthLimit) / 2;
                setPadding(p, getPaddingTop(), p, getPaddingBottom());
                padded = true;
            } else {
                if (padded) {
                    // Clears side padding that an earlier padded pass left behind before the spec
                    // is narrowed.
                    padded = false;
                    setPadding(0, getPaddingTop(), 0, getPaddingBottom());
                }
                final int specMode = MeasureSpec.getMode(wms);
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(widthLimit, specMode);
            }
        } else {
            if (padded) {
                padded = false;
                setPadding(0, getPaddingTop(), 0, getPaddingBottom());
            }
        }

        // Height is checked separately and only ever narrows the spec; it never adds padding.
        if ((!heightLimitGated || ScreenUtil.isTablet2()) && maxHeight > 0 && maxHeight < maxHeightSpec) {
            int specMode = MeasureSpec.getMode(hms);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, specMode);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public MaxWidthLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.MaxWidthLinearLayout);
        maxWidth = a.getDimensionPixelSize(5, Integer.MAX_VALUE);
        maxHeight = a.getDimensionPixelSize(4, Integer.MAX_VALUE);
        // Both orientation limits default to maxWidth, which itself defaults to no limit.
        maxWidthPortrait = a.getDimensionPixelSize(7, maxWidth);
        maxWidthLandscape = a.getDimensionPixelSize(6, maxWidth);
        usePadToBound = a.getBoolean(1, false);
        landscapeOnly = a.getBoolean(0, false);
        heightLimitGated = a.getBoolean(2, false);
        widthGated = a.getBoolean(3, false);
        a.recycle();
    }
}
