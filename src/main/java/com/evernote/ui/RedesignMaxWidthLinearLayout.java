/*
 * A LinearLayout that caps its measured width at maxWidth pixels, read from the
 * MaxWidthLinearLayout styleable, and keeps the parent's measure mode.
 */
package com.evernote.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.obnevio.scannable.R;

public class RedesignMaxWidthLinearLayout extends LinearLayout {
    /**
     * Stays at Integer.MAX_VALUE, meaning no cap, when the one-argument constructor is used or the
     * attribute is absent.
     */
    private int maxWidth = Integer.MAX_VALUE;

    public RedesignMaxWidthLinearLayout(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Only ever shrinks: a maxWidth of 600 with a 1080 EXACTLY spec becomes 600 EXACTLY, while
        // a 400 spec is left as it is. A zero or negative maxWidth turns the cap off.
        if (maxWidth > 0 && maxWidth < width) {
            width = maxWidth;
            int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, widthMode);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public RedesignMaxWidthLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.MaxWidthLinearLayout);

        maxWidth = a.getDimensionPixelSize(5, Integer.MAX_VALUE);
        a.recycle();
    }
}
