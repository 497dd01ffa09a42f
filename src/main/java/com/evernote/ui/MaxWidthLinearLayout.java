/*
 * A LinearLayout whose width can be capped by a limit read from XML attributes. Width specs at or
 * under the limit pass through unchanged.
 */
package com.evernote.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.obnevio.scannable.R;

public class MaxWidthLinearLayout extends LinearLayout {

    /**
     * Stays Integer.MAX_VALUE, which means no cap, when the view is built from code or the
     * attribute is absent.
     */
    private int maxWidth = Integer.MAX_VALUE;

    public MaxWidthLinearLayout(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int specWidth = MeasureSpec.getSize(widthMeasureSpec);

        // Only a positive limit smaller than the offered size narrows the spec, and the spec keeps
        // its mode. A limit of 600 turns AT_MOST 1080 into AT_MOST 600 and leaves 400 alone.
        if (maxWidth > 0 && maxWidth < specWidth) {
            int specWidthMode = MeasureSpec.getMode(widthMeasureSpec);
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth, specWidthMode);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public MaxWidthLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.MaxWidthLinearLayout);
        maxWidth = a.getDimensionPixelSize(5, Integer.MAX_VALUE);
        a.recycle();
    }
}
