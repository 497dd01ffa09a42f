/*
 * Measures the visible children along the layout's orientation and, when their total plus padding
 * is more than the space offered, adjusts one child named by an attribute before LinearLayout does
 * the real measurement. The constructor reads that child's id and a mode from styled attributes.
 * onMeasure first does a trial pass with children unconstrained along the main axis and compares
 * the sum with the spec size. It then gives the child a weight (mode 1) or hides it (mode 2), and
 * mode 0 or an UNSPECIFIED width spec skips all of this.
 */
package com.evernote.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.obnevio.scannable.R;
import logging2.TagLogger;

public class LinearLayoutWithOptionalChild extends LinearLayout {

    private static final TagLogger LOG = TagLogger.forClass(LinearLayoutWithOptionalChild.class);

    /**
     * Static, so one switch turns the measuring log output on or off for every instance at once.
     */
    private static boolean debug = false;

    private int optionalChildId;
    /**
     * 0 leaves measuring entirely to LinearLayout; 1 and 2 are the two adjustments handled in
     * onMeasure.
     */
    private int optionalChildMode;

    public LinearLayoutWithOptionalChild(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpecArg, int heightMeasureSpecArg) {

        // An UNSPECIFIED width has no size to overflow, so the adjustment is skipped; the width
        // mode is tested even when the orientation is vertical.
        if(MeasureSpec.getMode(widthMeasureSpecArg) == MeasureSpec.UNSPECIFIED ||
                optionalChildMode == 0) {
            super.onMeasure(widthMeasureSpecArg, heightMeasureSpecArg);
        } else {

            final boolean horizontal = getOrientation() == LinearLayout.HORIZONTAL;
            final int maxSize = MeasureSpec.getSize(
                    horizontal ? widthMeasureSpecArg : heightMeasureSpecArg);
            final int internalPadding = horizontal ?
                    getPaddingLeft() + getPaddingRight() :
                    getPaddingTop() + getPaddingBottom();
            int childrenSize = internalPadding;

            if(debug) {
                LOG.debug("### onMeasure(): we have this amount of space:" + maxSize);
            }

            // make sure we reset visibility before proceeding
            for (int i = 0; i < getChildCount(); i++) {
                View childView = getChildAt(i);
                // Restores the visibility stored as an Integer under this tag, so a tagged child
                // hidden on an earlier pass is counted again instead of staying GONE because of
                // the last decision.
                Object tag = childView.getTag(R.id.original_visibility);
                if (tag instanceof Integer) {
                    int originalVisibility = (Integer) tag;
                    childView.setVisibility(originalVisibility);
                }
            }

            for (int i = 0; i < getChildCount(); i++) {
                View childView = getChildAt(i);
                if (childView.getVisibility() == View.GONE) {
                    continue;
                }
                // A spec of 0 means UNSPECIFIED with size 0, so each child reports its full wanted
                // size along the main axis instead of being squeezed, while the cross axis keeps
                // the parent's spec.
                measureChild(childView,
                        horizontal ? 0 : widthMeasureSpecArg,
                        horizontal ? heightMeasureSpecArg : 0);

                final int childSize = horizontal ?
                        childView.getMeasuredWidth() :
                        childView.getMeasuredHeight();
                childrenSize += childSize;

                if(debug) {
                    LOG.debug("onMeasure(): childSize:" + childSize + " layoutSize:" +
                            (horizontal ? childView.getLayoutParams().width : childView.getLayoutParams().height)
                            + " childrenSize:" + childrenSize + " i:" + i);
                }
            }

            final View optionalChild = findViewById(optionalChildId);
            if (optionalChild != null) {
                final LinearLayout.LayoutParams optionalChildAsLinearLayoutParams =
                        (LinearLayout.LayoutParams) optionalChild.getLayoutParams();
                // Example, horizontal: 300 px offered, 16 px padding and children of 120, 100 and
                // 90 give 326 > 300, so oversizing is true.
                boolean oversizing = childrenSize > maxSize;
                if (optionalChildMode == 1) {
                    // Weight 1 lets LinearLayout's weighted pass take the overflow out of this
                    // child; weight 0 keeps it at its natural size when everything fits.
                    optionalChildAsLinearLayoutParams.weight = oversizing ? 1f : 0f;
                    optionalChild.setLayoutParams(optionalChildAsLinearLayoutParams);
                } else if(optionalChildMode == 2) {
                    int originalVisibility = View.VISIBLE;
                    Object tag = optionalChild.getTag(R.id.original_visibility);
                    if (tag instanceof Integer) {
                        originalVisibility = (Integer) tag;
                    }
                    // Falls back to VISIBLE when no original visibility was tagged on the child.
                    optionalChild.setVisibility(oversizing ? View.GONE : originalVisibility);

                }
            }

            // Runs after the weight or visibility change so that the final measurement sees it.
            super.onMeasure(widthMeasureSpecArg, heightMeasureSpecArg);
        }

    }

    public LinearLayoutWithOptionalChild(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LinearLayoutWithOptionalChild);
        // Both attributes default to 0, so without them the layout measures as a plain
        // LinearLayout.
        optionalChildId = a.getResourceId(1, 0);
        optionalChildMode = a.getInt(0, 0);
        a.recycle();
    }

}
