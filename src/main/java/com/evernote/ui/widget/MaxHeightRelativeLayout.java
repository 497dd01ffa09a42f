/*
 * Caps the height that RelativeLayout measures with at a maxHeight attribute, either by shrinking
 * the height spec or by padding top and bottom equally so the content area is about maxHeight
 * tall.
 */
package com.evernote.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.obnevio.scannable.R;

public class MaxHeightRelativeLayout extends RelativeLayout {

    private int maxHeight = Integer.MAX_VALUE;
    private boolean usePadToBound;
    private boolean padded;

    public MaxHeightRelativeLayout(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpecArg, int heightMeasureSpecArg) {
        final int maxSize = MeasureSpec.getSize(heightMeasureSpecArg);
        int heightMeasureSpec = heightMeasureSpecArg;

        // Example: 1000 px offered and maxHeight 600 give 200 px of padding at top and bottom; an
        // odd difference loses one pixel to the division.
        if (0 < maxHeight && maxHeight < maxSize) {
            if (usePadToBound) {
                setPadding(getPaddingLeft(), ((maxSize - maxHeight) / 2), getPaddingRight(), ((maxSize - maxHeight) / 2));
                padded = true;
            } else {
                final int specMode = MeasureSpec.getMode(heightMeasureSpecArg);
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, specMode);
            }
        } else if (padded) {
            setPadding(getPaddingLeft(), 0, getPaddingRight(), 0);
            padded = false;
        }

        super.onMeasure(widthMeasureSpecArg, heightMeasureSpec);
    }

    public MaxHeightRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.MaxHeightRelativeLayout);
        maxHeight = a.getDimensionPixelSize(0, Integer.MAX_VALUE);
        usePadToBound = a.getBoolean(1, false);
        a.recycle();
    }
}
