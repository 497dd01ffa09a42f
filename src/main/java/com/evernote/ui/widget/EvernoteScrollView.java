/*
 * A vertical scroll view that overlays arrow drawables at its edges when more content lies past
 * them. It can also have touch scrolling switched off and can cap its measured width. Arrow
 * resources and the width cap come from styled attributes read before the drawables load. The
 * drawables reload on configuration change, and layout and scroll callbacks reposition them.
 * dispatchDraw paints them over the children. Index 0 uses the top-arrow resource but is shown
 * when content can scroll down and is anchored to the bottom edge; index 1 does the opposite.
 */
package com.evernote.ui.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import com.obnevio.scannable.R;

/**
 * A ObservableScrollView that draws an arrow indicator at the top if the
 * layout is scrollable upwards and one at the bottom if the layout is
 * scrollable downwards.
 */
public class EvernoteScrollView extends ObservableScrollView
{
    /**
     * Slot 0 and slot 1 share indices across these two arrays; a slot is drawn only while its flag
     * is true and its drawable is non-null.
     */
    private final boolean[] arrowVisible = new boolean[2];

    private final Drawable[] arrowDrawables = new Drawable[2];

    private final Rect drawingRect = new Rect();

    private final Rect arrowBounds = new Rect();

    /**
     * A resource id of 0 means no drawable for that slot, so by default only slot 0 ever appears.
     */
    private int topArrowRes = R.drawable.vertical_scroll_arrow_top;

    private int bottomArrowRes = 0;

    /**
     * Gates both touch callbacks below; scrolling started from code is not affected.
     */
    private boolean scrollingEnabled = true;

    /**
     * Values of zero or less mean no width cap.
     */
    int maxWidth = -1;

    public EvernoteScrollView(Context context,
                              AttributeSet attrs)
    {
        super(context,
              attrs);
        readAttributes(attrs);
        loadArrowDrawables();
    }

    public EvernoteScrollView(Context context,
                              AttributeSet attrs,
                              int arg1)
    {
        super(context,
              attrs,
              arg1);
        readAttributes(attrs);
        loadArrowDrawables();
    }

    /**
     * Without an AttributeSet the field defaults stand, since readAttributes is not called.
     */
    public EvernoteScrollView(Context context)
    {
        super(context);
        loadArrowDrawables();
    }

    private void readAttributes(AttributeSet attrs)
    {
        // Resets both resources to their defaults; maxWidth is left unchanged.
        if (attrs == null)
        {
            topArrowRes = R.drawable.vertical_scroll_arrow_top;
            bottomArrowRes = 0;
        }
        else
        {
            // Styleable index 0 is the top arrow resource, 1 the maximum width dimension in pixels
            // (truncated to int) and 2 the bottom arrow resource.
            TypedArray styledAttrs = getContext().obtainStyledAttributes(attrs,
                    R.styleable.EvernoteScrollView, 0, 0);
            try
            {
                bottomArrowRes = styledAttrs.getResourceId(2, 0);
                topArrowRes = styledAttrs.getResourceId(0, R.drawable.vertical_scroll_arrow_top);
                maxWidth = (int) styledAttrs.getDimension(1, -1);
            }
            finally
            {
                styledAttrs.recycle();
            }
        }
    }

    private void loadArrowDrawables()
    {
        loadArrowDrawable(0,
                          topArrowRes);
        loadArrowDrawable(1,
                          bottomArrowRes);
    }

    private void loadArrowDrawable(int index,
                                   int resourceId)
    {
        // Ids of zero or less yield a null drawable, which keeps that slot hidden in updateArrows
        // and dispatchDraw.
        arrowDrawables[index] = (resourceId > 0) ? getResources().getDrawable(resourceId) : null;
        arrowVisible[index] = (arrowDrawables[index] != null);
    }

    private void updateArrows()
    {
        arrowVisible[0] = (arrowDrawables[0] != null) && canScrollVertically(1);
        arrowVisible[1] = (arrowDrawables[1] != null) && canScrollVertically(-1);

        getDrawingRect(drawingRect);
        // Each arrow spans the full view width at its intrinsic height; e.g. width 300, height 24
        // and drawing rect 500..1300 give slot 0 the band 1276..1300.
        final int width = getWidth();

        if (arrowVisible[0])
        {
            Gravity.apply(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
                          width,
                          arrowDrawables[0].getIntrinsicHeight(),
                          drawingRect,
                          arrowBounds);
            arrowDrawables[0].setBounds(arrowBounds);
        }

        if (arrowVisible[1])
        {
            Gravity.apply(Gravity.TOP | Gravity.CENTER_HORIZONTAL,
                          width,
                          arrowDrawables[1].getIntrinsicHeight(),
                          drawingRect,
                          arrowBounds);
            arrowDrawables[1].setBounds(arrowBounds);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas)
    {
        // The arrows are drawn after the children so they sit on top.
        super.dispatchDraw(canvas);
        if (arrowVisible[0])
        {
            arrowDrawables[0].draw(canvas);
        }
        if (arrowVisible[1])
        {
            arrowDrawables[1].draw(canvas);
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        loadArrowDrawables();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent me)
    {
        // Declining to intercept leaves touches to the children, and onTouchEvent also refuses
        // them, so drags no longer scroll.
        if (!scrollingEnabled)
        {
            return false;
        }

        return super.onInterceptTouchEvent(me);
    }

    @Override
    protected void onLayout(boolean changed,
                            int l,
                            int t,
                            int r,
                            int b)
    {
        super.onLayout(changed,
                       l,
                       t,
                       r,
                       b);
        updateArrows();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec,
                             int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec,
                        heightMeasureSpec);

        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();

        // e.g. maxWidth 400 with measured width 600 gives 400; a measured width of 300 is kept.
        int realWidth = (maxWidth > 0 && measuredWidth > maxWidth ? maxWidth : measuredWidth);

        if (realWidth != measuredWidth)
        {
            // limit the width to maxWidth
            widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(realWidth,
                                                                View.MeasureSpec.EXACTLY);
            // Children were measured at the wider size by super.onMeasure, so they are measured
            // again with an exact spec at the capped width.
            setMeasuredDimension(realWidth,
                                 measuredHeight);
            measureChildren(widthMeasureSpec,
                            heightMeasureSpec);
        }
    }

    @Override
    protected void onScrollChanged(int l,
                                   int t,
                                   int oldl,
                                   int oldt)
    {
        super.onScrollChanged(l,
                              t,
                              oldl,
                              oldt);
        updateArrows();
    }

    public void setScrollingEnabled(boolean enabled)
    {
        scrollingEnabled = enabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent me)
    {
        if (!scrollingEnabled)
        {
            return false;
        }

        return super.onTouchEvent(me);

    }
}
