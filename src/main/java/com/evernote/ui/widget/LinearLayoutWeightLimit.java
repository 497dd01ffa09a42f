package com.evernote.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obnevio.scannable.R;

import java.util.Arrays;

/**
 * An implementation of {@link android.widget.LinearLayout}, except that it dynamically
 * accounts for children weights. I.e. if all children items together are smaller
 * than linear layout size, weight values are zeroed so no stretching is done.
 * In case children items are bigger than linear layout size, weights are set to scale exactly
 * to linear layout's size. Interestingly enough, items with 0 weight and which are very big
 * could be an issue, so this is accounted for.
 */
public class LinearLayoutWeightLimit extends LinearLayout {

    /**
     * Each child's measured size plus margins along the orientation, indexed like the children;
     * reused while the child count is unchanged.
     */
    private int[] childSizes;

    public LinearLayoutWeightLimit(Context context) {
        super(context);
    }

    public LinearLayoutWeightLimit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LinearLayoutWeightLimit(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // retrieve weight from tag
    private float getChildWeight(View child) {
        // The tag holds the child's original weight, so repeated passes scale from it and not from
        // a weight this class has already rewritten.
        Object tag = child.getTag(R.id.linear_layout_weight_limit_tag);
        if(tag instanceof Float) {
            return (float) tag;
        }
        return 0;
    }

    // sets new child weight and size, if changed
    private void applyWeight(boolean horizontal, View child, float weight, int size) {
        // setLayoutParams requests another layout, so it is only called on a real change to avoid
        // a repeating measure pass.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) child.getLayoutParams();
        if(lp.weight != weight) {
            lp.weight = weight;
            child.setLayoutParams(lp);
        }
        if(horizontal) {
            if(lp.width != size) {
                lp.width = size;
                child.setLayoutParams(lp);
            }
        } else {
            if(lp.height != size) {
                lp.height = size;
                child.setLayoutParams(lp);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final boolean horizontal = (getOrientation() == LinearLayout.HORIZONTAL);
        int totalLength;
        if(horizontal) {
            // Space along the orientation minus padding; e.g. a width of 1000 with 20 padding on
            // each side gives 960.
            totalLength = MeasureSpec.getSize(widthMeasureSpec);
            totalLength -= getPaddingLeft();
            totalLength -= getPaddingRight();
        } else {
            totalLength = MeasureSpec.getSize(heightMeasureSpec);
            totalLength -= getPaddingTop();
            totalLength -= getPaddingBottom();
        }

        // do nothing in case no size
        if(totalLength <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        final int childrenCount = getChildCount();
        float remainingSize = (float) totalLength;
        float childrenFullSize = 0f;
        float weightSum = 0f;

        // Zeroing leaves GONE children at size 0.
        if(childSizes == null || childSizes.length != childrenCount) {
            childSizes = new int[childrenCount];
        } else {
            Arrays.fill(childSizes, 0);
        }

        for(int i = 0; i < childrenCount; i++) {
            final View child = getChildAt(i);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) child.getLayoutParams();
            // backup original weight in case it was scaled
            float localWeight;
            final Object tag = child.getTag(R.id.linear_layout_weight_limit_tag);
            if(tag instanceof Float) {
                localWeight = (float) tag;
            } else {
                localWeight = lp.weight;
                // The first time a child is seen its weight is saved; later changes to lp.weight
                // from elsewhere are ignored once the tag exists.
                child.setTag(R.id.linear_layout_weight_limit_tag, localWeight);
            }
            // Weights of GONE children still count toward weightSum.
            weightSum += localWeight;
            if(child.getVisibility() == View.GONE) {
                continue;
            }
            // measure child without size limit
            if(horizontal) {
                // UNSPECIFIED lets the child report its natural size; the length is only a hint.
                child.measure(MeasureSpec.makeMeasureSpec(totalLength, MeasureSpec.UNSPECIFIED),
                        heightMeasureSpec);
                childSizes[i] = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            } else {
                child.measure(widthMeasureSpec,
                        MeasureSpec.makeMeasureSpec(totalLength, MeasureSpec.UNSPECIFIED));
                childSizes[i] = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            }
            // zero weight views should be accounted
            if(!(localWeight > 0)) {
                // remainingSize becomes the space left for weighted children after unweighted ones
                // take their natural size; it can go negative.
                remainingSize -= childSizes[i];
            }
            childrenFullSize += childSizes[i];
        }

        // no weights or children total width is 0, measure children as is and get out of here
        if(childrenFullSize <= 0 || weightSum <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        // children are taking less then 100% of allotted space - set all
        // weights to 0
        if(childrenFullSize <= totalLength) {
            for(int i = 0; i < childrenCount; i++) {
                final View child = getChildAt(i);
                final float localWeight = getChildWeight(child);
                if(localWeight > 0 && child.getVisibility() != View.GONE) {
                    // With room to spare every weighted child wraps its content, so nothing
                    // stretches.
                    applyWeight(horizontal, child, 0.0f, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        // children are taking more then 100% of screen, scale weights such that
        // they fill whole screen
        for(int i = 0; i < childrenCount; i++) {
            final View child = getChildAt(i);
            final float localWeight = getChildWeight(child);
            if(localWeight > 0 && child.getVisibility() != View.GONE) {
                // E.g. length 1000, an unweighted child of 400, and weight-1 children of 200 and
                // 700: the total is 1300, 600 remains, and each share is 300. The 200 child wraps
                // while the 700 child keeps its weight.
                float scaledWeight = (localWeight / weightSum) * remainingSize;
                // item smaller than its weighted share -> keep its own size
                if(childSizes[i] < scaledWeight) {
                    applyWeight(horizontal, child, 0.0f, ViewGroup.LayoutParams.WRAP_CONTENT);
                } else {
                    // Size 0 with the original weight lets LinearLayout split the leftover space
                    // by weight.
                    applyWeight(horizontal, child, localWeight, 0);
                }
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }
}
