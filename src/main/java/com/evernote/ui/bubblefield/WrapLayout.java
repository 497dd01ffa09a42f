/*
 * Arranges visible children in rows, left to right, starting a new row when the next child would
 * cross the right padding edge. onMeasure measures each child against the width left after
 * padding, then adds up the tallest entry of each row (child height plus vertical margin) to get
 * the height it reports. onLayout repeats the same row-breaking walk over those measured sizes to
 * place the children. When bottom alignment is on, it then calls bottomAlignRow on each finished
 * row to shift the shorter children down. Per-child spacing comes from WrapLayoutParams, whose
 * margins default to the layout's own spacing values.
 */
package com.evernote.ui.bubblefield;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.evernote.ui.helper.AppHelper;
import com.obnevio.scannable.R;

/**
 * A layout that places its children left to right and wraps to a new row when a child
 * does not fit into the remaining width. Rows can optionally be aligned to their bottom.
 */
public class WrapLayout extends ViewGroup
{
    /**
     * The spacing values are copied into each WrapLayoutParams this layout creates; both default
     * to one dp in pixels.
     */
    private int horizontalSpacing;
    private int verticalSpacing;
    /**
     * When true, the children in each row are pushed down so that each one's bottom plus its
     * vertical margin meets the bottom of the row.
     */
    private boolean bottomAligned;

    /**
     * A {@link ViewGroup.LayoutParams} subclass for children of {@link WrapLayout}.
     */
    public static class WrapLayoutParams extends ViewGroup.LayoutParams
    {
        /**
         * Added after the child's width to get the x position of the next child in the row;
         * fractional parts are dropped when the sum goes back into the int position.
         */
        public float horizontalMargin;
        /**
         * Added below the child's height when the row height is computed, so it acts as a gap
         * under each child.
         */
        public float verticalMargin;

        public WrapLayoutParams(float horizontal, float vertical)
        {
            // Width and height start at zero; generateLayoutParams overwrites them with the source
            // params' values.
            super(0, 0);
            horizontalMargin = horizontal;
            verticalMargin = vertical;
        }
    }

    public WrapLayout(Context context)
    {
        this(context, null);
    }

    public WrapLayout(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public WrapLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        getResources();

        // One dp converted to pixels, used for any spacing attribute that is absent.
        final int onePixelDefaultSpacing = AppHelper.dpToPx(1.0f);

        if (attrs == null)
        {
            horizontalSpacing = onePixelDefaultSpacing;
            verticalSpacing = onePixelDefaultSpacing;
            bottomAligned = false;
        }
        else
        {
            // Values come from the XML attributes first, then from the defStyle theme attribute.
            // Index 1 fills the horizontal spacing, index 2 the vertical spacing and index 0 the
            // bottom alignment.
            TypedArray wrapLayoutStyle = context.obtainStyledAttributes(attrs, R.styleable.WrapLayout, defStyle, 0);

            horizontalSpacing = wrapLayoutStyle.getDimensionPixelSize(1, onePixelDefaultSpacing);
            verticalSpacing = wrapLayoutStyle.getDimensionPixelSize(2, onePixelDefaultSpacing);
            bottomAligned = wrapLayoutStyle.getBoolean(0, false);

            wrapLayoutStyle.recycle();
        }
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p)
    {
        // Only WrapLayoutParams pass, so ViewGroup converts any other params through
        // generateLayoutParams when a child is added. The casts in onMeasure, onLayout and
        // bottomAlignRow depend on this.
        return p instanceof WrapLayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams()
    {
        return new WrapLayoutParams(horizontalSpacing, verticalSpacing);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p)
    {
        // Keeps the source's width, height and animation parameters, but takes the margins from
        // this layout's spacing.
        WrapLayoutParams result = new WrapLayoutParams(horizontalSpacing, verticalSpacing);
        result.width = p.width;
        result.layoutAnimationParameters = p.layoutAnimationParameters;
        result.height = p.height;
        return result;
    }

    /**
     * Must run after the row's children have been laid out, because it reads their current height
     * and position. For each visible child in [startIndex, endIndex), the shift is the row height
     * minus (child height + vertical margin). For example, with a row height of 50, a child 30
     * tall and a margin of 4, the child moves down 16. Returns startIndex unchanged.
     */
    private int bottomAlignRow(int height, int startIndex, int endIndex)
    {
        if (bottomAligned)
        {
            for (int i = startIndex; i < endIndex; i++)
            {
                final View child = getChildAt(i);
                if (child.getVisibility() == GONE)
                {
                    continue;
                }

                final WrapLayoutParams wrapLayoutParams = (WrapLayoutParams) child.getLayoutParams();
                final int diff = height -(child.getHeight() + (int)wrapLayoutParams.verticalMargin);
                if (diff > 0)
                {
                    child.layout(child.getLeft(), child.getTop() + diff,
                                 child.getRight(), child.getBottom() + diff);
                }
            }
        }

        return startIndex;
    }

    @Override
     protected void onLayout(boolean changed, int l, int t, int r, int b)
     {
        final int count = getChildCount();

        // Full available width; padding on both sides is accounted for in the fit test below.
        final int width = r - l;

        int xpos = getPaddingLeft();
        int ypos = getPaddingTop();


        int startChildIndex = 0;

        int maxChildHeight = 0;
        for (int i = 0; i < count; i++)
        {
            final View child = getChildAt(i);
            if (child.getVisibility() == GONE)
            {
                continue;
            }

            final int childWidth  = child.getMeasuredWidth();
            final int childHeight = child.getMeasuredHeight();

            final WrapLayoutParams wrapLayoutParams = (WrapLayoutParams) child.getLayoutParams();

            // Example: width 200, padding 10 on each side, xpos 150 and a child 50 wide give 150 +
            // 50 + 10 = 210 > 200, so the child starts a new row. If the first visible child is
            // already too wide, this still fires with maxChildHeight 0 and an empty range, so ypos
            // stays put and the child is placed at the top.
            if (xpos + childWidth + getPaddingRight() > width)
            {
                // Finishes the previous row before ypos moves; the range ends just before the
                // current child.
                bottomAlignRow(maxChildHeight, startChildIndex, i);

                xpos = getPaddingLeft();
                ypos += maxChildHeight;
                maxChildHeight = (int)wrapLayoutParams.verticalMargin + childHeight;

                startChildIndex = i;
            }

            child.layout(xpos, ypos, xpos + childWidth, ypos + childHeight);
            xpos += childWidth + wrapLayoutParams.horizontalMargin;
            maxChildHeight = (int)Math.max(maxChildHeight, childHeight + wrapLayoutParams.verticalMargin);
        }

        // The last row never triggers a wrap, so it is aligned here.
        bottomAlignRow(maxChildHeight, startChildIndex, count);
     }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // With no width limit there is nothing to wrap against, so the layout reports zero size
        // without measuring its children.
        if  (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED)
        {
            setMeasuredDimension(0, 0);
            return;
        }

        // what are we allow to use.
        final int maxWidth =  MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int maxHeight =  MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();

        final int count = getChildCount();

        int xpos = getPaddingLeft();
        int ypos = getPaddingTop();

        int maxChildHeight = 0;
        for (int i = 0; i < count; i++)
        {
            final View child = getChildAt(i);
            if (child.getVisibility() == GONE)
            {
                continue;
            }

            final WrapLayoutParams wrapLayoutParams = (WrapLayoutParams) child.getLayoutParams();

            // calculate the available height
            int hSpec;
            // Children get an AT_MOST height limit only when this layout has one; an EXACTLY
            // height spec, like UNSPECIFIED, lets children choose any height.
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST)
            {
                hSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
            }
            else
            {
                // Any available height, we just use it.
                hSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            }

            // measure with a width spec = less than maxWidth
            child.measure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST), hSpec);
            final int childWidth  = child.getMeasuredWidth();

            // if it does not fit in the current row, put it in a new row.
            if (xpos + childWidth + getPaddingRight() > maxWidth)
            {
                xpos = getPaddingLeft();
                ypos += maxChildHeight;
                maxChildHeight = child.getMeasuredHeight() + (int)wrapLayoutParams.verticalMargin;
            }

            maxChildHeight = (int)Math.max(maxChildHeight, child.getMeasuredHeight() + wrapLayoutParams.verticalMargin);

            xpos += childWidth + wrapLayoutParams.horizontalMargin;
        }

        // UNSPECIFIED takes the summed row heights plus the top padding carried in ypos. AT_MOST
        // takes the smaller of that sum and the limit. EXACTLY keeps the spec size less vertical
        // padding.
        final int heightMode  = MeasureSpec.getMode(heightMeasureSpec);
        if (heightMode == MeasureSpec.UNSPECIFIED)
        {
            // If we are being measured at an unbounded height, then we can adopt whatever we want
            // as our height. We just use the height used by the children.
            maxHeight = ypos + maxChildHeight;
        }
        else if  (heightMode == MeasureSpec.AT_MOST)
        {
            final int heightUsed = ypos + maxChildHeight;

            if (heightUsed < maxHeight)
            {
                // Use less space if you can.
                maxHeight = heightUsed;
            }
        }

        // The width reported is the spec size less horizontal padding, however much the children
        // use.
        setMeasuredDimension(maxWidth, maxHeight);
    }
}
