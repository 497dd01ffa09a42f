/*
 * Caps a RelativeLayout's width at maxWidth, by narrowing the width spec or by widening left and
 * right padding to centre the content. Padding from XML or from setPadding is kept as a base in
 * basePaddingLeft and basePaddingRight. onMeasure changes padding through super.setPadding, so its
 * own adjustments never overwrite that base, and it restores the base when the cap stops applying.
 * setMaxWidth and setUsePadToBound request a new layout.
 */
package com.evernote.ui.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.obnevio.scannable.R;

public class MaxWidthRelativeLayout extends RelativeLayout {

    private boolean usePadToBound;
    private boolean padded;
    private int basePaddingLeft;
    private int basePaddingRight;

    private int maxWidth = Integer.MAX_VALUE;
    private boolean landscapeOnly;

    public MaxWidthRelativeLayout(Context context) {
        this(context, null);
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    @Override
    protected void onMeasure(int widthMeasureSpecArg, int heightMeasureSpecArg) {
        final int maxSize = MeasureSpec.getSize(widthMeasureSpecArg);
        int widthMeasureSpec = widthMeasureSpecArg;
        int currentOrientation = this.getContext().getResources().getConfiguration().orientation;
        if (0 < maxWidth && maxWidth < maxSize &&
                (!landscapeOnly || currentOrientation == Configuration.ORIENTATION_LANDSCAPE)) {
            if (usePadToBound) {
                // Padding never drops below the base. Example: 1000 px offered, maxWidth 700 and a
                // base of 24 give 150 per side; with a base of 200, each side stays 200.
                super.setPadding(Math.max((maxSize - maxWidth) / 2, basePaddingLeft), getPaddingTop(),
                        Math.max((maxSize - maxWidth) / 2, basePaddingRight), getPaddingBottom());
                padded = true;
            } else {
                if (padded) {
                    padded = false;
                    super.setPadding(basePaddingLeft, getPaddingTop(), basePaddingRight, getPaddingBottom());
                }
                final int specMode = MeasureSpec.getMode(widthMeasureSpecArg);
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth, specMode);
            }
        } else {
            if (padded) {
                padded = false;
                super.setPadding(basePaddingLeft, getPaddingTop(), basePaddingRight, getPaddingBottom());
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpecArg);
    }

    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
        requestLayout();
    }

    @Override
    public void setPadding(int l, int t, int r, int b) {
        super.setPadding(l, t, r, b);
        this.basePaddingLeft = l;
        this.basePaddingRight = r;
        requestLayout();
    }

    public void setUsePadToBound(boolean usePadToBound) {
        this.usePadToBound = usePadToBound;
        requestLayout();
    }

    public MaxWidthRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public MaxWidthRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Copies the padding that the superclass constructor applied, before any measuring.
        basePaddingLeft = getPaddingLeft();
        basePaddingRight = getPaddingRight();
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.MaxWidthRelativeLayout);
        maxWidth = a.getDimensionPixelSize(0, Integer.MAX_VALUE);
        usePadToBound = a.getBoolean(2, false);
        landscapeOnly = a.getBoolean(1, false);
        a.recycle();
    }
}
