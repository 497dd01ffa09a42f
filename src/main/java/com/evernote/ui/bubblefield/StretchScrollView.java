/*
 * Caps its own measured size at an optional maximum width and height and re-measures its children
 * to fit. It can turn off intercepting, over-scroll and the result of touch handling, and reports
 * each scroll change to one listener. scrollToView maps a descendant's rectangle into this view's
 * coordinates, then computeScrollDelta works out how far to scroll so the rectangle clears the
 * vertical fading edges.
 */
package com.evernote.ui.bubblefield;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.widget.NestedScrollView;

import com.obnevio.scannable.R;

import logging2.TagLogger;

public class StretchScrollView extends NestedScrollView {

    /**
     * Listener to listen when this scroll view is scrolled
     *
     */
    public interface OnScrollChangedListener {
        void onScrolled(int x, int y, int oldx, int oldy);
    }

    private OnScrollChangedListener scrollListener;
    /**
     * Maximum sizes in pixels; onMeasure applies them only when positive, so -1 or 0 means no cap.
     */
    int maxWidth = -1;
    int maxHeight = -1;
    private boolean scrollEnabled = true;
    private boolean touchEnabled = true;
    private final Rect tempRect = new Rect();
    private static final TagLogger LOG = TagLogger.forTag(StretchScrollView.class.getSimpleName());

    public StretchScrollView(Context context) {
        this(context, null);
    }

    /**
     * Delegates to the two-argument constructor, so defStyle has no effect on the attributes read.
     */
    public StretchScrollView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs);
    }

    public StretchScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            // A missing attribute falls back to -1, leaving that dimension uncapped; getDimension
            // returns pixels, truncated by the cast.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StretchView);
            maxWidth = (int)a.getDimension(R.styleable.StretchView_maxWidth, -1);
            maxHeight = (int)a.getDimension(R.styleable.StretchView_maxHeight, -1);
            a.recycle();
        }
    }
    
    /**
     * This consults {@link NestedScrollView#computeScrollDeltaToGetChildRectOnScreen(Rect)} but accounts for the
     * fading edges.
     */
    protected int computeScrollDelta(Rect rect) {
        // Positive means scroll down and negative means scroll up; 0 is returned when there is no
        // child or no scroll is needed.
        int scrollDelta = 0;

        int childCount = getChildCount();
        if (childCount == 0) {
            return scrollDelta;
        }


        int height = getHeight();
        int screenTop = getScrollY();
        int screenBottom = screenTop + height;

        int actualScreenTop = screenTop;
        int actualScreenBottom = screenBottom;

        int fadingEdge = this.getVerticalFadingEdgeLength();

        // A fading edge is reserved only where the rectangle does not touch that end of the
        // content, so a rectangle at the very top or bottom can reach the screen edge.
        if (rect.top > 0) {
            actualScreenTop += fadingEdge;
        }

        if (rect.bottom < getChildAt(0).getHeight()) {
            actualScreenBottom -= fadingEdge;
        }

        //noinspection GetterCallCost
        if (rect.top > actualScreenTop) {
            // Any rectangle whose top lies below the usable top is aligned to it, even if already
            // visible: scrollY 100, fading edge 20, rect.top 300 gives 300 - 120 = 180.
            scrollDelta += rect.top - actualScreenTop;
        } else {
            //noinspection GetterCallCost
            if (rect.top < actualScreenTop && rect.bottom < actualScreenBottom) {
                // This means we have to scroll up
                int distanceToScroll;
                // A rectangle taller than the view is aligned by its bottom; otherwise its top
                // goes to the usable top.
                if (rect.height() > height) {
                    distanceToScroll = -(actualScreenBottom - rect.bottom);
                } else {
                    distanceToScroll = -(actualScreenTop - rect.top);
                }

                // Stops at scroll position 0: at scrollY 30, a wanted -50 becomes max(-50, -30) =
                // -30.
                int maxScrollDelta = -this.getScrollY();
                scrollDelta = Math.max(distanceToScroll, maxScrollDelta);
            }
        }

        return scrollDelta;
    }

    public int scrollToView(View v, boolean smooth) {

        v.getDrawingRect(tempRect);
        // Converts the child's drawing rectangle into this view's coordinates, which
        // computeScrollDelta compares against scrollY.
        offsetDescendantRectToMyCoords(v, tempRect);
        int scrollDistance = computeScrollDelta(tempRect);

        if (scrollDistance != 0) {
            int targetY = getScrollY() + scrollDistance;
            if (smooth) {
                smoothScrollBy(0, scrollDistance);
            } else {
                scrollBy(0, scrollDistance);
            }

            // Returns the scroll position aimed at, not the distance; with smooth scrolling the
            // view reaches it later.
            return targetY;
        }

        return 0;
    }

    /**
     * If we allowed scrolling, pass the event onto the inherit method, otherwise we block it
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event){
        // With scrolling off, touches are never intercepted and pass through to children.
        if (!scrollEnabled)
            return false;

        //If we are scrolling, pass the event to the super scroll view
        return super.onInterceptTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int w = getMeasuredWidth();
        int h = getMeasuredHeight();
        if (maxWidth > 0 && w > maxWidth) {
            w = maxWidth;
        }
        if (maxHeight > 0 && h > maxHeight) {
            h = maxHeight;
        }

        //Recalculate the measure if we changed it due to the maximum width
        if (w != this.getMeasuredWidth() || h != this.getMeasuredHeight()) {
            // Runs only when a cap shrank the size; children are re-measured with EXACTLY specs so
            // they lay out within the capped box instead of the larger size super measured.
            int maxHeightMeasureSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
            int maxWidthMeasureSpec = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
            setMeasuredDimension(w, h);
            measureChildren(maxWidthMeasureSpec, maxHeightMeasureSpec);
        }
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        if (scrollListener != null) {
            scrollListener.onScrolled(x, y, oldx, oldy);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The superclass still handles the event first; disabling touch only changes the value
        // returned to false.
        boolean touchEvent = super.onTouchEvent(event);
        if (touchEnabled) {
            return touchEvent;
        } else {
            return false;
        }
    }
    
    @Override
    public boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY,
                                   int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY,
                                   boolean isTouchEvent) {
        // Returning false with scrolling off skips the superclass, which is the part that changes
        // the scroll position.
        if (scrollEnabled) {
            return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX,
                    maxOverScrollY, isTouchEvent);
        } else {
            return false;
        }
    }

    /**
     * Allow or deny touch events to scroll the behavior
     * @param allowTouchEvent True if we should allow touch scrolling
     */
    public void setAllowTouchEvent(boolean allowTouchEvent) {
        touchEnabled = allowTouchEvent;
    }

    /**
     * Neither setter requests a layout, so a new cap applies at the next measure pass.
     */
    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    /**
     * Set an OnScrollChangedListener to the scroll view
     * @param listener The listener
     */
    public void setOnScrollChangedListener(OnScrollChangedListener listener){
        scrollListener = listener;
    }

    /**
     * Set whether or not we can scroll the stretch scroll view
     * @param isScrollable True if we want to be scrollable
     */
    public void setScrollable(boolean isScrollable){
        scrollEnabled = isScrollable;
    }
}
