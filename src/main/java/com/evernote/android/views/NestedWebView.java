package com.evernote.android.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

import androidx.annotation.CallSuper;
import androidx.core.view.NestedScrollingChild;
import androidx.core.view.NestedScrollingChildHelper;
import androidx.core.view.ViewCompat;

/**
 * WebView that shares vertical touch drags with a nested scrolling parent. The parent gets the
 * first share of each drag, the WebView scrolls by what is left, and any remainder is offered back
 * to the parent.
 */
public class NestedWebView extends WebView implements NestedScrollingChild {

    /**
     * Receives the scroll distance consumed by the nested scrolling parent
     */
    private final int[] scrollOffset = new int[2];

    /**
     * Receives the view's offset in the window after a nested scroll dispatch
     */
    private final int[] scrollConsumed = new int[2];

    /**
     * Stores the last X point
     */
    private int lastX;

    /**
     * Stores the last Y point for nested scrolling calculations
     */
    private int lastY;

    /**
     * Accumulated vertical offset from nested scrolling during the current gesture
     */
    private int nestedOffsetY;

    /**
     * Helper object for implementing nested scrolling
     */
    private NestedScrollingChildHelper nestedScrollingHelper;

    public NestedWebView(Context context) {
        super(context);
        // Every constructor must call this. All nested scrolling methods dereference the helper
        // and would throw NullPointerException before it is set.
        initScrolling();
    }

    public NestedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScrolling();
    }

    public NestedWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initScrolling();
    }

    /**
     * Consume a nested scroll event and trigger view updates accordingly
     * @param deltaY vertical scroll delta
     * @param event the motion event to offset by the view's movement in the window
     * @return true if any scroll was consumed by this view
     */
    private boolean consumeNestedScroll(int deltaY, MotionEvent event) {
        int consumedY = 0;
        int unconsumedY = 0;

        if (deltaY != 0) {
            final int scrollY = getScrollY();

            // When scrolling up, consume no more than the current scroll position
            if (deltaY < 0) {
                // Example: scrollY 30 and deltaY -50 give consumedY -30, leaving -20 unconsumed
                // for the parent. Downward deltas are taken in full.
                consumedY = -(Math.min(Math.abs(scrollY), Math.abs(deltaY)));
            } else {
                consumedY = deltaY;
            }

            scrollBy(0, consumedY);

            // Invalidate to ensure the view redraws
            invalidate();

            unconsumedY = deltaY - consumedY;
        }

        // The remainder goes to the parent. scrollConsumed then receives how far this view moved
        // in the window as a result.
        if (dispatchNestedScroll(0, consumedY, 0, unconsumedY, scrollConsumed)) {

            // Adjust the tracked Y by how far the view moved in the window
            lastY -= scrollConsumed[1];

            // Update the nested motion events vertical scroll location
            if (event != null) {
                // The event may be null. In that case only the tracked position and the offset are
                // updated.
                event.offsetLocation(scrollConsumed[0], scrollConsumed[1]);
            }

            nestedOffsetY += scrollConsumed[1];
        }

        // True only when the WebView itself scrolled, whatever share the parent took.
        return consumedY != 0;
    }

    /**
     * Sets up the nested scrolling helper and enables nested scrolling.
     */
    @CallSuper
    protected void initScrolling() {
        nestedScrollingHelper = new NestedScrollingChildHelper(this);
        // Must run after the helper is created, because this call goes through it.
        setNestedScrollingEnabled(true);
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return nestedScrollingHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return nestedScrollingHelper.dispatchNestedPreFling(velocityX, velocityY);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return nestedScrollingHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return nestedScrollingHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed,
                offsetInWindow, ViewCompat.TYPE_TOUCH);
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return nestedScrollingHelper.hasNestedScrollingParent();
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return nestedScrollingHelper.isNestedScrollingEnabled();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Clone the motion event so its location can be adjusted by the nested scroll offset
        MotionEvent nestedEvent = MotionEvent.obtain(event);

        final int action = event.getAction();

        if (action == MotionEvent.ACTION_DOWN) {
            // Reset before the offset below, so a new gesture does not inherit the previous
            // gesture's window shift.
            nestedOffsetY = 0;
        }

        // The copy carries the total window shift of this gesture. The original event passed to
        // super is not shifted.
        nestedEvent.offsetLocation(0, nestedOffsetY);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastY = (int) event.getY();
                lastX = (int) event.getX();

                startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL);
                break;
            case MotionEvent.ACTION_MOVE:
                int y = (int) event.getY();
                int x = (int) event.getX();

                int deltaX = lastX - x;
                // A positive deltaY means the finger moved up. Example: lastY 400 and y 380 give
                // deltaY 20.
                int deltaY = lastY - y;

                // Mostly horizontal drag: keep the parent from intercepting
                if (Math.abs(deltaX) > Math.abs(deltaY)) {
                    // On a horizontal drag the nested dispatch is skipped entirely and lastY is
                    // not updated.
                    getParent().requestDisallowInterceptTouchEvent(true);
                } else {

                    if (dispatchNestedPreScroll(0, deltaY, scrollOffset, scrollConsumed)) {
                        // Remove the part of the delta that the parent consumed
                        deltaY -= scrollOffset[1];

                        // Adjust the offset coordinates of the event to be relative to the parent's
                        // coordinate system
                        nestedEvent.offsetLocation(0, scrollConsumed[1]);

                        nestedOffsetY += scrollConsumed[1];
                    }

                    // Subtracts the window shift so the next delta is measured from the view's new
                    // position.
                    lastY = y - scrollConsumed[1];

                    if (consumeNestedScroll(deltaY, nestedEvent)) {
                        // Request the parent to not intercept
                        // touch events if we have consumed any scroll.
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }

                break;
            case MotionEvent.ACTION_UP:
                // Up and cancel both release the parent's intercept and end the nested scroll.
                getParent().requestDisallowInterceptTouchEvent(false);
                stopNestedScroll();
                break;

            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                stopNestedScroll();
                break;
            default:
                break;
        }

        // Recycle the copied motion event
        nestedEvent.recycle();

        // Let the WebView handle the original event
        return super.onTouchEvent(event);
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        nestedScrollingHelper.setNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return nestedScrollingHelper.startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll() {
        nestedScrollingHelper.stopNestedScroll();
    }
}
