/*
 * A container that places visible children left to right and wraps them onto a new line when the
 * next one would overflow the width. onMeasure runs the same wrapping rule to total the line
 * heights plus vertical padding. onLayout then positions each child and records how many children
 * each line holds in lineCounts. Child margins count toward width and height when the child
 * carries MarginLayoutParams. A styled attribute supplies the gap between lines.
 */
package com.obnevio.discoveryinxiang.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obnevio.scannable.R;

import java.util.ArrayList;
import java.util.List;

public class FlowLayout extends ViewGroup {
    private Context context;
    private int verticalSpacing = 0;
    private List<View> children = new ArrayList<>();
    private List<Integer> lineCounts = new ArrayList<>();
    private int availableWidth;

    public FlowLayout(@NonNull Context context) {
        this(context, null);
    }

    public FlowLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * These three overrides give children added from XML or code MarginLayoutParams, so the margin
     * branches in measure and layout apply to them.
     */
    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(super.generateDefaultLayoutParams());
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }
    @Override
    protected LayoutParams generateLayoutParams(LayoutParams lp) {
        return new MarginLayoutParams(lp);
    }
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int paddingTop = getPaddingTop();
        // Stored in availableWidth on each layout pass; the wrap test below uses the full width r
        // - l instead.
        int layoutWidth = r - l - paddingLeft - paddingRight;
        int widthUsed = paddingLeft + paddingRight;
        availableWidth = layoutWidth;
        lineCounts.clear();
        int lineViewCount = 0;
        int lineHeight = 0;
        int currLeft = paddingLeft;
        int currTop = paddingTop;
        for (int i = 0; i < getChildCount(); i++) {
            View tempChild = getChildAt(i);
            if (tempChild.getVisibility() == GONE) {
                continue;
            }
            int width = tempChild.getMeasuredWidth();
            int height = tempChild.getMeasuredHeight();
            int left = currLeft;
            int top = currTop;
            int right = left + width;
            int bottom = top + height;

            LayoutParams lp = tempChild.getLayoutParams();
            int tempWidthUsed = 0;
            int tempHeightUsed = 0;
            if (lp instanceof MarginLayoutParams) {
                MarginLayoutParams mlp = (MarginLayoutParams) lp;
                tempWidthUsed = mlp.leftMargin + mlp.rightMargin;
                tempHeightUsed = mlp.topMargin + mlp.bottomMargin;
                left += mlp.leftMargin;
                top += mlp.topMargin;
                right += mlp.leftMargin;
                bottom += mlp.topMargin;
            }
            // Child does not fit on the current line: start a new one
            if (tempWidthUsed + width + widthUsed > r - l) {
                lineCounts.add(lineViewCount);
                currTop += lineHeight + verticalSpacing;
                currLeft = paddingLeft;
                if (lp instanceof MarginLayoutParams) {
                    MarginLayoutParams mlp = (MarginLayoutParams) lp;
                    left = currLeft + mlp.leftMargin;
                    right = left + width;
                    top = currTop + mlp.topMargin;
                    bottom = top + height;
                } else {
                    left = currLeft;
                    right = left + width;
                    top = currTop;
                    bottom = top + height;
                }

                widthUsed = paddingLeft + paddingRight;
                lineViewCount = 0;
                lineHeight = 0;
            }
            // Children are laid out at their measured size even when a single child is wider than
            // the line.
            tempChild.layout(left, top, right, bottom);
            lineViewCount++;
            if (tempHeightUsed + height > lineHeight) {
                lineHeight = tempHeightUsed + height;
            }
            widthUsed += tempWidthUsed + width;
            currLeft += tempWidthUsed + width;

        }
        // Closes the last line, so with no visible children lineCounts holds a single 0.
        lineCounts.add(lineViewCount);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int viewHeight = 0;
        int lineWidth = paddingLeft + paddingRight;
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View tempView = getChildAt(i);
            if (tempView.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = tempView.getLayoutParams();
            int tempWidthUsed = 0;
            int tempHeightUsed = 0;
            if (lp instanceof MarginLayoutParams) {
                // The heightUsed argument is the height of the lines finished so far, so later
                // children are measured against less remaining height. Width used is passed as 0.
                measureChildWithMargins(tempView, widthMeasureSpec, 0, heightMeasureSpec, viewHeight);
                MarginLayoutParams mlp = (MarginLayoutParams) lp;
                tempWidthUsed = mlp.leftMargin + mlp.rightMargin;
                tempHeightUsed = mlp.topMargin + mlp.bottomMargin;

            }
            else {
                measureChild(tempView, widthMeasureSpec, heightMeasureSpec);
            }
            int width = tempView.getMeasuredWidth();
            int height = tempView.getMeasuredHeight();
            width += tempWidthUsed;
            height += tempHeightUsed;
            // Uses the same wrap rule as onLayout, so the measured height matches the later
            // placement when the final width equals widthSize.
            if (lineWidth + width > widthSize) {
                viewHeight += lineHeight + verticalSpacing;
                lineWidth = paddingLeft + paddingRight;
                lineHeight = 0;
            }
            if (height > lineHeight) {
                lineHeight = height;
            }
            lineWidth += width;
        }
        // Adds the last line's height and the vertical padding. The width always reports the spec
        // size, whatever its mode.
        viewHeight += lineHeight + paddingTop + paddingBottom;
        // An exact height spec wins; otherwise the computed content height is used, even if it
        // exceeds an at-most limit.
        setMeasuredDimension(widthSize, heightMode == MeasureSpec.EXACTLY ? heightSize : viewHeight);
    }
    public FlowLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        final TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout);
        // Reads the dimension at position 1 of the FlowLayout styleable array as the line gap,
        // defaulting to 0 px; recycle releases the TypedArray.
        verticalSpacing = array.getDimensionPixelSize(1, 0);
        array.recycle();
    }
}
